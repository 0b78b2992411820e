/*
 * Static helpers over the shared maps. Lookups go from player name to owner name to Party. Invites
 * are kept per owner name in main.INVITEPARTY.
 */
package de.ellezo.party.utils;

import de.ellezo.party.main;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse wird verwendet, um bestimmte einfache Functionen abarbeiten zu können
 * @category utils
 */
public class PartyHandler {

    public static Party getParty(String player){
        return main.PARTY.get(main.GETPARTY.get(player));
    }
    /**
     * Copies any existing invites into a new list, appends the player, and stores the list under
     * the owner's name, replacing the old one. A name that was already invited is appended again.
     */
    public static void inviteToParty(String player, Party party){
        List<String> INVITES = new ArrayList<>();
        List<String> INV = getInvites(party.getOwner().getName());
        if(INV!=null){
            for(String inv:INV){
                INVITES.add(inv);
            }
        }
        INVITES.add(player);
        main.INVITEPARTY.put(party.getOwner().getName(), INVITES);
    }
    public static List<String> getInvites(String owner){
        return main.INVITEPARTY.get(owner);
    }
    public static void removeFromParty(String player,Party party){
        party.getMembers().remove(player);
    }
    public static void addToParty(String player, Party party){
        party.getMembers().add(player);
    }

}

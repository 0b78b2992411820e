/*
 * Holds one party's owner, member names and invite list. Callers change the member list directly
 * through getMembers.
 */
package de.ellezo.party.utils;

import de.ellezo.party.main;

import java.util.List;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Ein objekt dieser Klasse wird von jeder Party erstellt
 * @category utils
 */
public class Party {
    ProxiedPlayer OWNER;
    List<String> MEMBERS;
    List<String> INVITES;

    /**
     * Appends the owner's name to the passed list, so the caller's list becomes the member list.
     * It also maps the owner to themself in GETPARTY. The party is not added to main.PARTY here.
     */
    public Party(ProxiedPlayer owner, List<String> members){
        OWNER = owner;
        MEMBERS = members;
        MEMBERS.add(OWNER.getName());
        main.GETPARTY.put(OWNER.getName(),OWNER.getName());
    }
    public void sendMessage(String message){
        for(String members:MEMBERS){
            ProxyServer.getInstance().getPlayer(members).sendMessage(message);
        }
    }
    public List<String> getMembers() {
        return MEMBERS;
    }
    public ProxiedPlayer getOwner() {
        return OWNER;
    }
    public void setInvites(List<String> INVITES) {
        this.INVITES = INVITES;
    }
    public List<String> getInvites() {
        return INVITES;
    }
    public void setMembers(List<String> members){MEMBERS=members;}
    public void setOwner(ProxiedPlayer owner){OWNER=owner;}
}

/*
 * Handles a player leaving the proxy by updating two shared maps: main.GETPARTY maps each member's
 * name to their owner's name, and main.PARTY maps an owner's name to the Party. A plain member is
 * dropped from the member list and from GETPARTY. An owner leaving a party of more than two hands
 * leadership to a random remaining member and rekeys both maps. A smaller party is dissolved.
 */
package de.ellezo.party.listener;

import de.ellezo.party.main;
import de.ellezo.party.utils.Party;
import de.ellezo.party.utils.PartyHandler;

import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Diese Klasse wird ausgeführt wenn ein Spieler den Proxy verlässt
 * @category listener
 */
public class QuitListener implements Listener {

    @EventHandler
    public void onDisconnect(PlayerDisconnectEvent e){
        ProxiedPlayer p = e.getPlayer();
        if(main.GETPARTY.containsKey(p.getName())){//wenn dieser spieler in einer party sich befindet
            if(PartyHandler.getParty(main.GETPARTY.get(p.getName())).getOwner()==p){//wenn die person der besitzer ist
                    Party party = PartyHandler.getParty(p.getName());
                    List<String> pl = party.getMembers();
                    // The size includes the owner. With [A, B, C] and A leaving, B or C is picked
                    // at random. With two members only one would remain, so the party is
                    // dissolved.
                    if(pl.size()>2){//wenn die partygröße über 2 ist, wird ein zufälliger neuer leiter bestimmt
                        pl.remove(p.getName());
                        Random random = new Random();
                        int i = random.nextInt(pl.size());
                        String newowner = pl.get(i);
                        ProxiedPlayer newownerPlayer = ProxyServer.getInstance().getPlayer(newowner);
                        party.setOwner(newownerPlayer);
                        // The new owner's GETPARTY entry still points at the old owner, so this
                        // returns the same Party object. It must run before the old owner's
                        // entries are removed below.
                        party = PartyHandler.getParty(newowner);
                        pl = party.getMembers();
                        p.sendMessage(main.pr+"§a"+p.getName()+" §7hat die Party verlassen");
                        party.sendMessage(main.pr+"§a"+p.getName()+" §7hat die Party verlassen");
                        party.sendMessage(main.pr+"§a"+newownerPlayer.getName()+" §7wurde zum Leiter der Party ernannt");
                        // PARTY is moved from the old owner's key to the new owner's key. Then
                        // each remaining member is pointed at the new owner, so getParty keeps
                        // resolving for them.
                        main.PARTY.remove(p.getName());
                        main.GETPARTY.remove(p.getName());
                        main.PARTY.put(newowner,party);
                        for(String all:pl){
                            ProxiedPlayer player = ProxyServer.getInstance().getPlayer(all);
                            main.GETPARTY.remove(player.getName());
                            main.GETPARTY.put(player.getName(),party.getOwner().getName());
                        }
                    }else{//sonst wird die party aufgelöst und die Maps bereinigt
                        // The member list still contains the owner, so this loop also unmaps and
                        // messages the owner.
                        for(String all:pl){
                            ProxiedPlayer player = ProxyServer.getInstance().getPlayer(all);
                            player.sendMessage(main.pr+"Die Party von §a"+p.getName()+" §7wurde aufgelöst");
                            main.GETPARTY.remove(player.getName());
                        }
                        main.GETPARTY.remove(p.getName());
                        main.PARTY.remove(p.getName());
                }
            }else{//wenn die person nicht der partyleiter ist
                Party party = PartyHandler.getParty(main.GETPARTY.get(p.getName()));
                // The leaver gets this message too, because they are removed from the member list
                // only afterwards.
                party.sendMessage(main.pr+"§a"+p.getName()+" §7hat die Party verlassen");
                PartyHandler.removeFromParty(p.getName(),party);
                main.GETPARTY.remove(p.getName());
            }
        }
    }
}

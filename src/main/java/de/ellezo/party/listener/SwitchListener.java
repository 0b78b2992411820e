/*
 * When a party owner switches servers, every name in the member list is sent to the owner's new
 * server and told its name. This includes the owner's own name. Members who switch on their own
 * trigger nothing, because only the owner branch acts.
 */
package de.ellezo.party.listener;

import de.ellezo.party.main;
import de.ellezo.party.utils.Party;
import de.ellezo.party.utils.PartyHandler;

import java.util.List;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Diese Klasse wird ausgeführt wenn der partyleiter den Server wechselt
 * @category listener
 */
public class SwitchListener implements Listener {

    @EventHandler
    public void onJoinOtherServer(ServerSwitchEvent e){
        ProxiedPlayer p = e.getPlayer();
        if(main.GETPARTY.containsKey(p.getName())){//party
            // The owner is looked up the same way as on disconnect: GETPARTY gives the owner's
            // name, and PARTY gives the Party.
            if(PartyHandler.getParty(main.GETPARTY.get(p.getName())).getOwner()==p){//leiter?
                Party party = PartyHandler.getParty(p.getName());
                List<String> pl = party.getMembers();
                for(String all:pl){
                    ProxyServer.getInstance().getPlayer(all).connect(p.getServer().getInfo());
                    ProxyServer.getInstance().getPlayer(all).sendMessage(main.pr+"Die Party betritt den Server §a"+p.getServer().getInfo().getName()+"§7.");
                    //party wird auf den server gebeamt
                }
            }
        }
    }
}

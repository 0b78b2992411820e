/*
 * Relays party chat for the "p" proxy command. It joins a player's arguments and sends them,
 * prefixed with the sender's name, to the party that main.GETPARTY maps their name to. Senders
 * that are not players get no response.
 */
package de.ellezo.party.command;

import de.ellezo.party.main;
import de.ellezo.party.utils.PartyHandler;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class PCommand extends Command {

	public PCommand(String name) {
		// The name parameter is not used, so the command always registers as "p".
		super("p");
	}
	
	public void execute(CommandSender cs, String[] args){
		if(cs instanceof ProxiedPlayer){
			ProxiedPlayer p = (ProxiedPlayer) cs;
			if(args.length == 0){
				p.sendMessage("§c/p <Nachricht>");
			} else {
				if(main.GETPARTY.containsKey(p.getName())) {
					String msg = "";
					for(int i = 0; i < args.length; i++){
						// Joins with single spaces and no leading space, so ["hi","all"] becomes
						// "hi all".
						msg += msg.equalsIgnoreCase("") ? args[i] : " "+args[i];
					}
					PartyHandler.getParty(main.GETPARTY.get(p.getName())).sendMessage(main.pr+"§a"+p.getName()+" §8» §7"+msg);
				} else {
					p.sendMessage(main.pr+"§cDu bist in keiner Party");
				}
			}
		}
	}

}

package de.ellezo.party.command;

import de.ellezo.party.main;
import de.ellezo.party.utils.Party;
import de.ellezo.party.utils.PartyHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.chat.ComponentSerializer;

public class PartyCommand extends Command {

	public PartyCommand(String name){
		super("party");
	}
	
	public void execute(CommandSender cs, String[] args){
		if(cs instanceof ProxiedPlayer){
			ProxiedPlayer p = (ProxiedPlayer) cs;
			// Only help is sent here, because neither length branch below matches zero arguments.
			// Calls with three or more arguments get no reply at all.
			if(args.length == 0)
				sendHelp(p);
			
			if(args.length == 2){
				
				if(args[0].equalsIgnoreCase("invite")){
					ProxiedPlayer t = ProxyServer.getInstance().getPlayer(args[1]);
					if(t == null){
						p.sendMessage(main.pr+"§cDieser Spieler ist nicht Online");
						return;
					}
					if(t.getName().equalsIgnoreCase(p.getName())) {
						p.sendMessage(main.pr+"§cDu kannst dich nicht selbst einladen");
						return;
					}
					if(main.TOGGLE.contains(t.getName())) {
						p.sendMessage(main.pr+"§cDieser Spieler erlaubt keine Party Anfragen");
						return;
					}
					if(main.GETPARTY.containsKey(p.getName())){
						// Leadership is checked by identity against the stored ProxiedPlayer
						// object, not by comparing names.
						if(PartyHandler.getParty(main.GETPARTY.get(p.getName())).getOwner() == p ){
							if(main.GETPARTY.containsKey(t.getName())) {
								p.sendMessage(main.pr+"§cDieser Spieler ist bereits in einer anderen Party");
								return;
							}
							// The inviter's name is spliced into the JSON, and clicking the line
							// runs "/party accept <inviter>".
							BaseComponent[] accept = ComponentSerializer.parse("{\"text\":\"§5Party §8» §7Annehmen§8: \",\"extra\":[{\"text\":\"§a/party accept "+p.getName()+"\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/party accept "+p.getName()+"\"}}]}");
							BaseComponent[] deny = ComponentSerializer.parse("{\"text\":\"§5Party §8» §7Ablehnen§8: \",\"extra\":[{\"text\":\"§c/party deny "+p.getName()+"\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/party deny "+p.getName()+"\"}}]}");
							// Looking up by p's own name works because PARTY is keyed by the
							// owner's name and p was just confirmed as owner.
							PartyHandler.inviteToParty(t.getName(), PartyHandler.getParty(p.getName()));
							t.sendMessage(main.pr+"§a"+p.getName()+" §7hat dich in seine Party eingeladen");
							t.sendMessage(accept);
							t.sendMessage(deny);
							p.sendMessage(main.pr+"Du hast den Spieler "+"§a"+t.getName()+" §7in deine Party eingeladen");
							return;
						} else {
							p.sendMessage(main.pr+"§cDu bist nicht der Leiter der Party");
							return;
						}
					} else {
						// No party yet: create one with the inviter as owner
						if(main.PARTY.get(p.getName()) == null) {
							// A new party starts with an empty member list, and the owner is
							// mapped to themself so the owner check below passes.
							main.PARTY.put(p.getName(), new Party(p,new ArrayList<>()));
							main.GETPARTY.put(p.getName(), p.getName());
						}
						if(PartyHandler.getParty(main.GETPARTY.get(p.getName())).getOwner() == p ){
							if(main.GETPARTY.containsKey(t.getName())) {
								p.sendMessage(main.pr+"§cDieser Spieler ist bereits in einer anderen Party");
								return;
							}
							BaseComponent[] accept = ComponentSerializer.parse("{\"text\":\"§5Party §8» §7Annehmen§8: \",\"extra\":[{\"text\":\"§a/party accept "+p.getName()+"\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/party accept "+p.getName()+"\"}}]}");
							BaseComponent[] deny = ComponentSerializer.parse("{\"text\":\"§5Party §8» §7Ablehnen§8: \",\"extra\":[{\"text\":\"§c/party deny "+p.getName()+"\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/party deny "+p.getName()+"\"}}]}");
							PartyHandler.inviteToParty(t.getName(), PartyHandler.getParty(p.getName()));
							t.sendMessage(main.pr+"§a"+p.getName()+" §7hat dich in seine Party eingeladen");
							t.sendMessage(accept);
							t.sendMessage(deny);
							p.sendMessage(main.pr+"Du hast den Spieler "+"§a"+t.getName()+" §7in deine Party eingeladen");
							return;
						} else {
							p.sendMessage(main.pr+"§cDu bist nicht der Leiter der Party");
						}
					}
				} else if(args[0].equalsIgnoreCase("accept")){
					ProxiedPlayer owner = ProxyServer.getInstance().getPlayer(args[1]);
					if(owner == null) { 
						p.sendMessage(main.pr+"§cDieser Spieler hat dich nicht in seine Party eingeladen");
						return;
					}
					
					// An invite is valid only while the owner's entry in INVITEPARTY still lists
					// this player.
					if(main.INVITEPARTY.containsKey(owner.getName()) && PartyHandler.getInvites(owner.getName()).contains(p.getName())){
						if(main.PARTY.containsKey(owner.getName())){
							// A join is refused once the member list already holds 4 names.
							if(PartyHandler.getParty(owner.getName()).getMembers().size()  == 4) {
								p.sendMessage(main.pr+"§cDie Party ist voll");
							} else if(main.GETPARTY.containsKey(p.getName())) {
								p.sendMessage(main.pr+"§cDu bist bereits in einer Party");
							} else {
								// The joiner is mapped to the owner before the later lookups,
								// which go through the joiner's own name.
								main.GETPARTY.put(p.getName(), owner.getName());
								PartyHandler.addToParty(p.getName(),PartyHandler.getParty(owner.getName()));
								PartyHandler.getParty(p.getName()).sendMessage(main.pr+"§a"+p.getName()+" §7ist der Party beigetreten");
								List<String> mem = PartyHandler.getInvites(main.GETPARTY.get(p.getName()));
								mem.remove(p.getName());
								// The owner's key is dropped and put back only if invites remain.
								// That way containsKey on INVITEPARTY means pending invites exist.
								main.INVITEPARTY.remove(owner.getName());
								if(mem.size() != 0) main.INVITEPARTY.put(owner.getName(), mem);
							} 
						} else {
							p.sendMessage(main.pr+"§c"+owner.getName()+" hat keine Party");
						}
					} else {
						p.sendMessage(main.pr+"§cDieser Spieler hat dich nicht in seine Party eingeladen");
					}
				} else if(args[0].equalsIgnoreCase("deny")) {
					ProxiedPlayer owner = ProxyServer.getInstance().getPlayer(args[1]);
					if(owner == null) {
						p.sendMessage(main.pr+"§cDieser Spieler hat dich nicht in seine Party eingeladen");
						return;
					}
					if(main.INVITEPARTY.containsKey(owner.getName()) && PartyHandler.getInvites(owner.getName()).contains(p.getName())) {
						if(main.PARTY.containsKey(owner.getName())) {
							owner.sendMessage(main.pr+"§a"+p.getName()+" §7hat die Anfrage abgelehnt");
							p.sendMessage(main.pr+"Du hast die Anfrage abgelehnt");
							// The two-argument remove only deletes the mapping if it points at
							// this owner. A player who belongs to another party keeps their entry.
							main.GETPARTY.remove(p.getName(), owner.getName());
							List<String> mem = PartyHandler.getInvites(owner.getName());
							mem.remove(p.getName());
							main.INVITEPARTY.remove(owner.getName());
							if(mem.size() != 0) main.INVITEPARTY.put(owner.getName(), mem);
						} else {
							p.sendMessage(main.pr+"§c"+owner.getName()+" hat keine Party");
						}
					} else {
						p.sendMessage(main.pr+"§cDieser Spieler hat dich nicht in seine Party eingeladen");
						return;
					}
				} else if(args[0].equalsIgnoreCase("kick")){
					if(main.GETPARTY.containsKey(p.getName())) {
						if(PartyHandler.getParty(main.GETPARTY.get(p.getName())).getOwner() == p ){
							ProxiedPlayer t = ProxyServer.getInstance().getPlayer(args[1]);
							// The kick is refused for an offline player, for the owner themself,
							// and for anyone not in the owner's member list.
							if(t == null || t == p || !PartyHandler.getParty(p.getName()).getMembers().contains(t.getName())) {
								p.sendMessage(main.pr+"§cDieser Spieler konnte nicht gekickt werden");
								return;
							}
							PartyHandler.removeFromParty(t.getName(), PartyHandler.getParty(p.getName()));
							PartyHandler.getParty(p.getName()).sendMessage(main.pr+"§a"+t.getName()+" §7hat die Party verlassen");
							t.sendMessage(main.pr+"Du wurdest aus der Party von "+"§a"+p.getName()+"§7 gekickt");
							// The mapping is cleared so the kicked player can accept another
							// party's invite.
							main.GETPARTY.remove(t.getName());
						} else {
							p.sendMessage(main.pr+"§cDu bist nicht der Leiter der Party");
						}
					} else {
						p.sendMessage(main.pr+"§cDu bist in keiner Party");
					}
				} else if(args[0].equalsIgnoreCase("promote")){
					if(main.GETPARTY.containsKey(p.getName())){
						if(PartyHandler.getParty(main.GETPARTY.get(p.getName())).getOwner() == p) {
							ProxiedPlayer t = ProxyServer.getInstance().getPlayer(args[1]);
							if(t == null) {
								p.sendMessage(main.pr+"§cDieser Spieler konnte nicht zum Leiter ernannt werden");
								return;
							}
							if(!main.PARTY.get(main.GETPARTY.get(p.getName())).getMembers().contains(t.getName())) {
								p.sendMessage(main.pr+ "§cDieser Spieler konnte nicht zum Leiter ernannt werden");
								return;
							}
							Party party = PartyHandler.getParty(p.getName());
							party.setOwner(t);
							// The party is re-keyed under the new owner's name, because every
							// PARTY lookup uses the owner's name.
							main.PARTY.remove(p.getName());
							main.PARTY.put(t.getName(), party);
							// Each member is re-pointed at the new owner so that their GETPARTY
							// lookups find the re-keyed party.
							for(String all : party.getMembers()) {
								ProxiedPlayer a = ProxyServer.getInstance().getPlayer(all);
								main.GETPARTY.put(a.getName(), t.getName());
							}
							party.sendMessage(main.pr+"§a"+t.getName()+" §7wurde zum Leiter der Party ernannt");
							return;
						} else {
							p.sendMessage(main.pr+ "§cDu bist nicht der Leiter der Party");
						}
					} else {
						p.sendMessage(main.pr+ "§cDu bist in keiner Party");
					}
				} else {
					sendHelp(p);
				}
			} else if(args.length == 1){
				if(args[0].equalsIgnoreCase("leave")){
					if(main.GETPARTY.containsKey(p.getName())){
						if(PartyHandler.getParty(main.GETPARTY.get(p.getName())).getOwner() == p ){
							Party pa = PartyHandler.getParty(p.getName());
							List<String> mem = pa.getMembers();
							// The party is handed over only while more than 2 names are in the
							// member list. Otherwise it is dissolved below.
							if(mem.size() > 2) {
								// Owner leaves: hand the party over to a random member
								mem.remove(p.getName());
								Random rand = new Random();
								// The leaver's name was removed first, so nextInt(size), which
								// returns values in [0, size), can only pick a remaining member.
								// For example, with 2 names left it returns 0 or 1.
								int i = rand.nextInt(mem.size());
								String newowner = mem.get(i);
								ProxiedPlayer newownerPlayer = ProxyServer.getInstance().getPlayer(newowner);
								pa.setOwner(newownerPlayer);
								pa = PartyHandler.getParty(newowner);
								mem = pa.getMembers();
								p.sendMessage(main.pr+"§a"+p.getName()+" §7hat die Party verlassen");
								pa.sendMessage(main.pr+"§a"+p.getName()+" §7hat die Party verlassen");
								pa.sendMessage(main.pr+"§a"+newownerPlayer.getName()+" §7wurde zum Leiter der Party ernannt");
								// The party is re-keyed from the leaving owner to the new owner,
								// matching the member mappings rewritten below.
								main.PARTY.remove(p.getName());
								main.PARTY.put(newowner, pa);
								for(String all : mem) {
									ProxiedPlayer a = ProxyServer.getInstance().getPlayer(all);
									main.GETPARTY.remove(a.getName());
									main.GETPARTY.put(a.getName(), pa.getOwner().getName());
								}
								// The leaver's own mapping is removed last, after the loop has
								// re-pointed everyone still in the party.
								main.GETPARTY.remove(p.getName());
							} else {
								// Dissolving the party clears every member's mapping and then the
								// owner's entries in both maps.
								for(String all : mem) {
									ProxiedPlayer a = ProxyServer.getInstance().getPlayer(all);
									a.sendMessage(main.pr+"Die Party von "+"§a"+p.getName()+" §7wurde aufgelöst");
									main.GETPARTY.remove(a.getName());
								}
								main.GETPARTY.remove(p.getName());
								main.PARTY.remove(p.getName());
							}
						} else {
							Party pa = PartyHandler.getParty(main.GETPARTY.get(p.getName()));
							// The party is notified before the player is removed from it.
							pa.sendMessage(main.pr+"§a"+p.getName()+" §7hat die Party verlassen");
							PartyHandler.removeFromParty(p.getName(),pa);
							main.GETPARTY.remove(p.getName());
						}
					} else {
						p.sendMessage(main.pr+"§cDu bist in keiner Party");
					}
				} else if(args[0].equalsIgnoreCase("list")){
					if(main.PARTY.containsKey(main.GETPARTY.get(p.getName()))) {
						// The count shown is the size of the member list.
						p.sendMessage(main.pr+"§7Mitglieder der Party von "+"§a"+main.GETPARTY.get(p.getName())+"§7 ("+PartyHandler.getParty(p.getName()).getMembers().size()+")");
						String mem = "";
						for(String member : PartyHandler.getParty(p.getName()).getMembers()){
							ProxiedPlayer m = ProxyServer.getInstance().getPlayer(member);
							mem += mem.equalsIgnoreCase("") ? "§a"+m.getName() : "§7, "+"§a"+m.getName();
						}
						p.sendMessage(mem);
					} else {
						p.sendMessage(main.pr+"§cDu bist in keiner Party");
					}
				} else if(args[0].equalsIgnoreCase("toggle")){
					// The name is removed if it was present, and the boolean result chooses
					// between re-enabling requests and blocking them.
					if(main.TOGGLE.remove(p.getName())) {
						p.sendMessage(main.pr+"Du erhältst wieder Party Anfragen");
					} else {
						main.TOGGLE.add(p.getName());
						p.sendMessage(main.pr+"Du erhältst keine Party Anfragen mehr");
					}
				} else {
					sendHelp(p);
				}
			}
		}
	}
	
	/**
	 * Lists the subcommands that execute accepts, each with its argument.
	 */
	public void sendHelp(ProxiedPlayer p){
		p.sendMessage(main.pr +" §6Party Verwaltung");
		p.sendMessage(" §e/party invite <Name> §7Lädt einen Spieler in die Party ein");
		p.sendMessage(" §e/party accept <Name> §7Nimmt eine Anfrage an");
		p.sendMessage(" §e/party deny <Name> §7Lehnt eine Anfrage ab");
		p.sendMessage(" §e/party list §7Listet alle Party Mitglieder auf");
		p.sendMessage(" §e/party leave §7Verlässt die Party");
		p.sendMessage(" §e/party kick <Name> §7Kickt einen Spieler aus der Party");
		p.sendMessage(" §e/party promote <Name> §7Neue Leitung der Party definieren");
		p.sendMessage(" §e/party toggle §7Anfragen erlauben & verbieten");
		p.sendMessage(" §e/p <Nachricht> §7Sendet eine Party Nachricht");
	}
	
}

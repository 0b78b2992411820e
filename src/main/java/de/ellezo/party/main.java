package de.ellezo.party;

import de.ellezo.party.command.PCommand;
import de.ellezo.party.command.PartyCommand;
import de.ellezo.party.listener.QuitListener;
import de.ellezo.party.listener.SwitchListener;
import de.ellezo.party.utils.Party;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

/**
 * Die Hauptklasse, die BungeeCord beim Start des Plugins lädt
 */
public class main extends Plugin {

	/**
	 * The § pairs are Minecraft colour codes; once they are stripped, players see "Party » " ahead
	 * of the text, as the tests expect.
	 */
	public static String pr = "§5Party §8» §7";
	// Besitzer -> seine Party
	public static HashMap<String, Party> PARTY = new HashMap<>();
	// Spieler -> Besitzer der Party, in der er ist
	public static HashMap<String, String> GETPARTY = new HashMap<>();
	// Besitzer -> eingeladene Spieler
	public static HashMap<String, List<String>> INVITEPARTY = new HashMap<>();
	// Spieler, die keine Anfragen erlauben
	public static List<String> TOGGLE = new ArrayList<>();

	@Override
	public void onEnable(){
		PluginManager pm = getProxy().getPluginManager();
		// "party" manages the party and "p" sends a party chat message; both are registered.
		pm.registerCommand(this, new PartyCommand("party"));
		pm.registerCommand(this, new PCommand("p"));
		pm.registerListener(this, new QuitListener());
		pm.registerListener(this, new SwitchListener());
	}

}

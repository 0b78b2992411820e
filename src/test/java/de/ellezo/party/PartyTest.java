/*
 * Drives the Party plug-in end to end through StandInProxy with scripted lines such as "Name join"
 * or "Name /party invite Other", and compares the chat each player received, one "Name: text" line
 * per message with colour codes removed. The helper run concatenates the output of several lines,
 * and party builds a party through the real invite and accept commands, so every test goes through
 * the plug-in's commands and listeners. Where either remaining member may become the new leader, a
 * regex accepts both names instead of an exact string.
 */
package de.ellezo.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.md_5.bungee.api.ProxyServer;

import org.junit.Test;

import standin.StandInProxy;

/**
 * Runs the plug-in, loaded from its built jar, in the stand-in proxy. The proxy and the plug-in's state
 * are shared by all tests, so each test has player names of its own.
 */
public class PartyTest {

	/**
	 * Built once when the class loads: the constructor makes itself ProxyServer's instance and
	 * enables the plug-in jars it finds in the target folder.
	 */
	private static final StandInProxy PROXY = new StandInProxy(new File("target"));

	/** Runs the lines and returns what the players were told. */
	private static String run(String... lines) {
		// PROXY.run clears its buffer on each call, so this concatenation is what keeps the
		// messages of earlier lines; for example, run("Hans join", "Hans /party") yields "" from
		// the join plus the help text.
		String told = "";
		for (String line : lines) {
			told += PROXY.run(line);
		}
		return told;
	}

	/** The owner and the members join; the owner invites each member, who accepts. */
	private static void party(String owner, String... members) {
		run(owner + " join");
		for (String member : members) {
			// The order matters: the member must be online before the invite and invited before
			// the accept. The output of these lines is dropped, so callers see only the messages
			// caused by their own later lines.
			run(member + " join", owner + " /party invite " + member, member + " /party accept " + owner);
		}
	}

	@Test
	public void partyWithoutArgumentsShowsHelp() {
		String told = run("Hans join", "Hans /party");
		// Only the first and last help lines are checked; the double space comes from the prefix
		// followed by the help text.
		assertTrue(told.startsWith("Hans: Party »  Party Verwaltung\n"));
		assertTrue(told.endsWith("Hans:  /p <Nachricht> Sendet eine Party Nachricht\n"));
	}

	@Test
	public void inviteAndAccept() {
		// The invitee's three lines come before the inviter's confirmation, in the order the
		// messages were sent.
		assertEquals("Ivo: Party » Ina hat dich in seine Party eingeladen\n"
				+ "Ivo: Party » Annehmen: /party accept Ina\n"
				+ "Ivo: Party » Ablehnen: /party deny Ina\n"
				+ "Ina: Party » Du hast den Spieler Ivo in deine Party eingeladen\n",
				run("Ina join", "Ivo join", "Ina /party invite Ivo"));
		assertEquals("Ina: Party » Ivo ist der Party beigetreten\nIvo: Party » Ivo ist der Party beigetreten\n",
				run("Ivo /party accept Ina"));
	}

	@Test
	public void list() {
		party("Lisa", "Lars");
		// The count is in parentheses, with the owner listed first and then the members.
		assertEquals("Lars: Party » Mitglieder der Party von Lisa (2)\nLars: Lisa, Lars\n", run("Lars /party list"));
	}

	@Test
	public void partyChat() {
		party("Paul", "Pia");
		assertEquals("Paul: Party » Pia » hallo zusammen\nPia: Party » Pia » hallo zusammen\n", run("Pia /p hallo zusammen"));
	}

	@Test
	public void leave() {
		party("Lena", "Leo", "Lia");
		// All three, the leaver included, get the leave message; afterwards Lia is in no party.
		assertEquals("Lena: Party » Lia hat die Party verlassen\nLeo: Party » Lia hat die Party verlassen\n"
				+ "Lia: Party » Lia hat die Party verlassen\n", run("Lia /party leave"));
		assertEquals("Lia: Party » Du bist in keiner Party\n", run("Lia /party list"));

		party("Lutz", "Lore", "Lou");
		String told = run("Lutz /party leave");
		assertTrue(told.contains("Lutz: Party » Lutz hat die Party verlassen\n"));
		// With two members left, one of them is made leader. (?s) lets .* span the other lines,
		// and the member order stays "Lore, Lou" whoever leads.
		assertTrue(told.matches("(?s).*Lore: Party » (Lore|Lou) wurde zum Leiter der Party ernannt\n.*"));
		assertTrue(run("Lore /party list").matches("Lore: Party » Mitglieder der Party von (Lore|Lou) \\(2\\)\nLore: Lore, Lou\n"));

		party("Lana", "Lex");
		// With one member left, the owner's leave dissolves the party instead of promoting Lex.
		assertEquals("Lana: Party » Die Party von Lana wurde aufgelöst\nLex: Party » Die Party von Lana wurde aufgelöst\n",
				run("Lana /party leave"));
		assertEquals("Lex: Party » Du bist in keiner Party\n", run("Lex /party list"));
	}

	@Test
	public void kick() {
		party("Karl", "Kai", "Kim");
		assertEquals("Karl: Party » Kim hat die Party verlassen\nKai: Party » Kim hat die Party verlassen\n"
				+ "Kim: Party » Du wurdest aus der Party von Karl gekickt\n", run("Karl /party kick Kim"));
		assertEquals("Kim: Party » Du bist in keiner Party\n", run("Kim /party list"));

		party("Kurt", "Kora");
		String refused = "Karl: Party » Dieser Spieler konnte nicht gekickt werden\n";
		// An unknown name, a member of another party and the leader himself all get the same
		// refusal.
		assertEquals(refused + refused + refused, run("Karl /party kick Niemand", "Karl /party kick Kora", "Karl /party kick Karl"));
		assertEquals("Kora: Party » Mitglieder der Party von Kurt (2)\nKora: Kurt, Kora\n", run("Kora /party list"));
		// Kai is still listed, so the refused kicks left Karl's party unchanged.
		assertEquals("Kai: Party » Mitglieder der Party von Karl (2)\nKai: Karl, Kai\n", run("Kai /party list"));
	}

	@Test
	public void disconnect() {
		party("Dora", "Dirk", "Dana");
		assertEquals("Dora: Party » Dana hat die Party verlassen\nDirk: Party » Dana hat die Party verlassen\n"
				+ "Dana: Party » Dana hat die Party verlassen\n", run("Dana quit"));
		assertEquals("Dirk: Party » Mitglieder der Party von Dora (2)\nDirk: Dora, Dirk\n", run("Dirk /party list"));

		party("Dino", "Dave", "Doro");
		String told = run("Dino quit");
		assertTrue(told.contains("Dave: Party » Dino hat die Party verlassen\n"));
		assertTrue(told.matches("(?s).*Dave: Party » (Dave|Doro) wurde zum Leiter der Party ernannt\n.*"));
		assertTrue(run("Dave /party list").matches("Dave: Party » Mitglieder der Party von (Dave|Doro) \\(2\\)\nDave: Dave, Doro\n"));

		party("Dita", "Dan");
		assertEquals("Dita: Party » Die Party von Dita wurde aufgelöst\nDan: Party » Die Party von Dita wurde aufgelöst\n",
				run("Dita quit"));
		assertEquals("Dan: Party » Du bist in keiner Party\n", run("Dan /party list"));
	}

	@Test
	public void membersFollowTheLeadersServerSwitch() {
		party("Sven", "Sara", "Sam");
		// A member's own switch produces no messages; moving Sara to lobby2 first means the
		// following check shows she was pulled over by the leader's switch.
		assertEquals("", run("Sara server lobby2"));
		assertEquals("Sven: Party » Die Party betritt den Server game.\nSara: Party » Die Party betritt den Server game.\n"
				+ "Sam: Party » Die Party betritt den Server game.\n", run("Sven server game"));
		assertEquals("game", ProxyServer.getInstance().getPlayer("Sara").getServer().getInfo().getName());
	}

	@Test
	public void denyWithdrawsOnlyThatInvitation() {
		// Carl is both invited by Alice and inviting Bob, so Bob holds invitations from Alice and
		// from Carl.
		run("Alice join", "Bob join", "Carl join", "Alice /party invite Bob", "Alice /party invite Carl", "Carl /party invite Bob");
		assertEquals("Alice: Party » Carl hat die Anfrage abgelehnt\nCarl: Party » Du hast die Anfrage abgelehnt\n",
				run("Carl /party deny Alice"));
		String notInvited = "Carl: Party » Dieser Spieler hat dich nicht in seine Party eingeladen\n";
		// Once withdrawn, the invitation is gone for both accept and deny.
		assertEquals(notInvited + notInvited, run("Carl /party accept Alice", "Carl /party deny Alice"));
		assertTrue(run("Bob /party accept Alice").contains("Bob: Party » Bob ist der Party beigetreten\n"));
		run("Bob /party deny Carl");
		// Denying Carl after joining leaves Bob in Alice's party.
		assertEquals("Bob: Party » Mitglieder der Party von Alice (2)\nBob: Alice, Bob\n", run("Bob /party list"));
	}

	@Test
	public void promoteOnlyAMember() {
		party("Olga", "Otto", "Oskar");
		run("Olaf join");
		// Olaf is online but not a member, so the promotion fails and the list still shows three.
		assertEquals("Olga: Party » Dieser Spieler konnte nicht zum Leiter ernannt werden\n", run("Olga /party promote Olaf"));
		assertEquals("Olga: Party » Mitglieder der Party von Olga (3)\nOlga: Olga, Otto, Oskar\n", run("Olga /party list"));

		assertTrue(run("Olga /party promote Otto").contains("Oskar: Party » Otto wurde zum Leiter der Party ernannt\n"));
		// After the promotion the former leader loses the right to kick.
		assertEquals("Olga: Party » Du bist nicht der Leiter der Party\n", run("Olga /party kick Oskar"));
		assertTrue(run("Otto /party kick Oskar").contains("Oskar: Party » Du wurdest aus der Party von Otto gekickt\n"));
	}

	@Test
	public void toggleForbidsAndAllowsInvitations() {
		run("Tina join", "Tom join");
		assertEquals("Tom: Party » Du erhältst keine Party Anfragen mehr\n", run("Tom /party toggle"));
		// While toggled on, the inviter is refused and the invitee is told nothing.
		assertEquals("Tina: Party » Dieser Spieler erlaubt keine Party Anfragen\n", run("Tina /party invite Tom"));
		assertEquals("Tom: Party » Du erhältst wieder Party Anfragen\n", run("Tom /party toggle"));
		assertTrue(run("Tina /party invite Tom").startsWith("Tom: Party » Tina hat dich in seine Party eingeladen\n"));
	}

	@Test
	public void inviteRefusals() {
		party("Emil", "Eva");
		// The refusals are checked in turn: offline player, self, a member who does not lead, and
		// an invitee already in another party.
		assertEquals("Emil: Party » Dieser Spieler ist nicht Online\n", run("Emil /party invite Niemand"));
		assertEquals("Emil: Party » Du kannst dich nicht selbst einladen\n", run("Emil /party invite Emil"));
		assertEquals("Eva: Party » Du bist nicht der Leiter der Party\n", run("Egon join", "Eva /party invite Egon"));
		assertEquals("Emil: Party » Dieser Spieler ist bereits in einer anderen Party\n", run("Emil /party invite Eva"));
		// An invitee already in a party is refused even when the inviter, Egon, leads no party.
		assertEquals("Egon: Party » Dieser Spieler ist bereits in einer anderen Party\n", run("Egon /party invite Eva"));
	}

	@Test
	public void acceptRefusals() {
		party("Anna", "Arne", "Axel", "Alma");
		run("Abel join", "Anna /party invite Abel");
		// Anna and three members make four, and a fifth is refused as full even though Abel was
		// invited.
		assertEquals("Abel: Party » Die Party ist voll\n", run("Abel /party accept Anna"));
		// Arne is a member but never invited Abel, and Niemand is not online; both get the same
		// not-invited message.
		assertEquals("Abel: Party » Dieser Spieler hat dich nicht in seine Party eingeladen\n", run("Abel /party accept Arne"));
		assertEquals("Abel: Party » Dieser Spieler hat dich nicht in seine Party eingeladen\n", run("Abel /party accept Niemand"));
		run("Berta join", "Beate join", "Berta /party invite Abel", "Beate /party invite Abel", "Abel /party accept Berta");
		// Beate's invitation still exists, but accepting is refused because Abel already joined
		// Berta.
		assertEquals("Abel: Party » Du bist bereits in einer Party\n", run("Abel /party accept Beate"));
	}

	@Test
	public void refusalsOutsideThePartyOrItsLead() {
		party("Udo", "Uwe");
		// The bare /p prints its usage without the Party prefix.
		assertEquals("Ulf: /p <Nachricht>\n", run("Ulf join", "Ulf /p"));
		assertEquals("Ulf: Party » Du bist in keiner Party\n", run("Ulf /p hallo"));
		assertEquals("Ulf: Party » Du bist in keiner Party\n", run("Ulf /party list"));
		// A member cannot kick, not even the leader.
		assertEquals("Uwe: Party » Du bist nicht der Leiter der Party\n", run("Uwe /party kick Udo"));
	}
}

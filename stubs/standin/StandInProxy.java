/*
 * Stand-in for the BungeeCord proxy, the host program of the Party plug-in. BungeeCord is not rebuilt here:
 * this plain replacement loads the built plug-in jar through the real API's PluginManager, as BungeeCord does,
 * connects stand-in players, hands their typed commands, disconnects and server switches to the plug-in,
 * and prints what each player is told as "Name: text". Members that nothing calls return an empty value.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("StandInProxy");
	private final Map<String, ProxiedPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, ServerInfo> servers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final StringBuilder told = new StringBuilder();
	private final PluginManager pluginManager;

	/** Becomes the proxy of this JVM and loads, then enables, every plug-in jar in the folder. */
	public StandInProxy(File pluginFolder) {
		ProxyServer.setInstance(this);
		pluginManager = new PluginManager(this);
		pluginManager.detectPlugins(pluginFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	/** Reads lines from standard input: "<Name> join", "<Name> /party ...", "<Name> /p ...", "<Name> server <server>", "<Name> quit". */
	public static void main(String[] args) throws Exception {
		StandInProxy proxy = new StandInProxy(new File(args.length > 0 ? args[0] : "target"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			System.out.print(proxy.run(line));
		}
	}

	/** Carries out one input line and returns what the players were told meanwhile, a line per message. */
	public String run(String line) {
		told.setLength(0);
		String[] word = line.trim().split(" ", 2);
		String rest = word.length > 1 ? word[1].trim() : "";
		ProxiedPlayer player = players.get(word[0]);
		if (rest.equals("join")) {
			players.computeIfAbsent(word[0], name -> new Player(name).self);
		} else if (player == null) {
			told.append(word[0]).append(" is not online\n");
		} else if (rest.startsWith("/")) {
			pluginManager.dispatchCommand(player, rest.substring(1));
		} else if (rest.startsWith("server ")) {
			// Servers are made the first time they are named, unlike BungeeCord, whose servers
			// come from its configuration.
			player.connect(servers.computeIfAbsent(rest.substring(7).trim(), StandInProxy::server));
		} else if (rest.equals("quit")) {
			pluginManager.callEvent(new PlayerDisconnectEvent(player));
			players.remove(player.getName());
		} else {
			told.append("unknown line: ").append(line).append('\n');
		}
		return told.toString();
	}

	/** A player connected to this proxy: prints what he is told, and a switch of server fires ServerSwitchEvent. */
	private final class Player implements InvocationHandler {
		final String name;
		final ProxiedPlayer self = object(ProxiedPlayer.class, this);
		ServerInfo server = servers.computeIfAbsent("lobby", StandInProxy::server);

		Player(String name) {
			this.name = name;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			switch (method.getName()) {
				case "getName":
				case "toString":
					return name;
				case "getServer":
					return object(Server.class, (s, m, a) -> m.getName().equals("getInfo") ? server : null);
				case "sendMessage":
					Object message = args[args.length - 1];
					String text = message instanceof String ? (String) message
							: message instanceof BaseComponent ? ((BaseComponent) message).toPlainText()
							: BaseComponent.toPlainText((BaseComponent[]) message);
					told.append(name).append(": ").append(ChatColor.stripColor(text)).append('\n');
					return null;
				case "connect":
					ServerInfo from = server;
					if (args[0] instanceof ServerInfo && args[0] != from) {
						server = (ServerInfo) args[0];
						// Fired at once inside connect, unlike BungeeCord, which connects
						// asynchronously and fires the event after the new server is joined.
						pluginManager.callEvent(new ServerSwitchEvent(self, from));
					}
					return null;
				default:
					return null;
			}
		}
	}

	private static ServerInfo server(String name) {
		return object(ServerInfo.class, (s, m, a) -> m.getName().equals("getName") ? name : null);
	}

	/** An object of the interface whose calls the handler answers; equal only to itself, and empty where the handler gives nothing. */
	private static <T> T object(Class<T> type, InvocationHandler handler) {
		return type.cast(java.lang.reflect.Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
			if (m.getName().equals("equals")) {
				return self == a[0];
			}
			if (m.getName().equals("hashCode")) {
				return System.identityHashCode(self);
			}
			Object value = handler.invoke(self, m, a);
			Class<?> returns = m.getReturnType();
			return value != null || !returns.isPrimitive() || returns == void.class ? value : Array.get(Array.newInstance(returns, 1), 0);
		}));
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return players.get(name);
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		return servers;
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		return servers.get(name);
	}

	@Override
	public Collection<String> getDisabledCommands() {
		return Collections.emptyList();
	}

	@Override
	public ProxyConfig getConfig() {
		return object(ProxyConfig.class, (s, m, a) -> null);
	}

	@Override
	public int getOnlineCount() {
		return players.size();
	}

	// Nothing calls the members below: they return an empty value.

	@Override
	public String getName() {
		return "StandInProxy";
	}

	@Override
	public String getVersion() {
		return "";
	}

	@Override
	public String getTranslation(String name, Object... args) {
		// Gives back the key unchanged, unlike BungeeCord, which looks it up in its message
		// bundle.
		return name;
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		// Always null, unlike BungeeCord, which finds a connected player by UUID.
		return null;
	}

	@Override
	public ConfigurationAdapter getConfigurationAdapter() {
		return null;
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
	}

	@Override
	public ReconnectHandler getReconnectHandler() {
		return null;
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler) {
	}

	@Override
	public void stop() {
	}

	@Override
	public void stop(String reason) {
	}

	@Override
	public void registerChannel(String channel) {
	}

	@Override
	public void unregisterChannel(String channel) {
	}

	@Override
	public Collection<String> getChannels() {
		return Collections.emptyList();
	}

	@Override
	public String getGameVersion() {
		return "";
	}

	@Override
	public int getProtocolVersion() {
		return 0;
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return null;
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		return null;
	}

	@Override
	public CommandSender getConsole() {
		// Null here, unlike BungeeCord, which returns its console sender.
		return null;
	}

	@Override
	public File getPluginsFolder() {
		return null;
	}

	@Override
	public TaskScheduler getScheduler() {
		return null;
	}

	@Override
	public void broadcast(String message) {
	}

	@Override
	public void broadcast(BaseComponent... message) {
	}

	@Override
	public void broadcast(BaseComponent message) {
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String match) {
		return Collections.emptyList();
	}

	@Override
	public Title createTitle() {
		return null;
	}

	@Override
	public Unsafe unsafe() {
		return null;
	}
}

/*
 * Runs LFS-enabled clones against an in-process Jetty server on the loopback interface. JGit's
 * GitServlet serves the bare repository, LfsProtocolServlet answers the batch API, and
 * FileLfsServlet serves object content, both LFS servlets using one file store in the temp folder.
 * A filter in front of every request passes only requests carrying an accepted Authorization
 * header. The test commits a file above the size threshold, checks it is stored as a pointer and
 * read back whole, then clones again fully, as a light repository, and with a wrong token.
 */
package com.solrevex.git.jgit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.git.GitRepository;
import com.solrevex.git.TempFile;
import com.solrevex.git.exceptions.GitTransportException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.http.server.GitServlet;
import org.eclipse.jgit.lfs.LfsPointer;
import org.eclipse.jgit.lfs.server.LargeFileRepository;
import org.eclipse.jgit.lfs.server.LfsProtocolServlet;
import org.eclipse.jgit.lfs.server.fs.FileLfsRepository;
import org.eclipse.jgit.lfs.server.fs.FileLfsServlet;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.transport.resolver.FileResolver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LFS against a bare repository served over HTTP on this machine by JGit's git servlet, with JGit's LFS server
 * beside it at the remote URL + /info/lfs, where the builder points the clones. Every request needs the bearer token.
 */
class LfsTest {

	/**
	 * The header value each clone supplies through setJwtToken; the filter compares it literally.
	 */
	private static final String TOKEN = "Bearer lfs-test";

	@TempDir
	Path tmp;
	Server server;
	String url;
	/**
	 * 5000 bytes, above the 1000-byte threshold set in cloneAs, so big.bin goes through LFS while
	 * the five-byte small.txt does not.
	 */
	final byte[] content = new byte[5000];

	@BeforeEach
	void startServer() throws Exception {
		// A fixed seed gives the same content on every run.
		new Random(3).nextBytes(content);
		try (Git remote = Git.init().setBare(true).setDirectory(tmp.resolve("remote.git").toFile()).call()) {
			StoredConfig config = remote.getRepository().getConfig();
			// Enables the receive-pack service for HTTP, so clones can push through the git
			// servlet.
			config.setBoolean("http", null, "receivepack", true);
			config.save();
		}
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// No port is set, so opening the connector binds a free one. getLocalPort then gives the
		// real port for the URL before the server starts.
		connector.open();
		server.addConnector(connector);
		url = "http://127.0.0.1:" + connector.getLocalPort() + "/remote.git";
		// The store builds its object URLs from this base, so batch responses point clients at the
		// FileLfsServlet mapping below.
		FileLfsRepository store = new FileLfsRepository(url + "/info/lfs/objects/", tmp.resolve("lfs-store"));
		GitServlet git = new GitServlet();
		// Resolves repository names under tmp, so "/remote.git" maps to the bare repository; true
		// exports every repository found there.
		git.setRepositoryResolver(new FileResolver<>(tmp.toFile(), true));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(git), "/*");
		context.addServlet(new ServletHolder(new LfsProtocolServlet() {
			@Override
			protected LargeFileRepository getLargeFileRepository(LfsRequest request, String path, String auth) {
				return store;
			}
		}), "/remote.git/info/lfs/objects/batch");
		// Applies to every path, for requests dispatched directly only.
		context.addFilter(new FilterHolder(new Filter() {
			@Override
			public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
				String auth = ((HttpServletRequest) request).getHeader("Authorization");
				// the LFS server hands out its content URLs with this header of its own
				if (TOKEN.equals(auth) || "not:required".equals(auth)) {
					chain.doFilter(request, response);
				} else {
					((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
				}
			}

			@Override
			public void init(FilterConfig config) {
				// nothing to set up
			}

			@Override
			public void destroy() {
				// nothing to release
			}
		}), "/*", EnumSet.of(DispatcherType.REQUEST));
		// Serves and stores the object content itself, with a timeout of 30000 milliseconds.
		context.addServlet(new ServletHolder(new FileLfsServlet(store, 30000)), "/remote.git/info/lfs/objects/*");
		server.setHandler(context);
		server.start();
	}

	@AfterEach
	void stopServer() throws Exception {
		server.stop();
	}

	GitRepository cloneAs(String name, boolean light, String token) throws Exception {
		// setLfs turns LFS on and chooses a light repository or not; files above 1000 bytes go to
		// LFS.
		return GitBuilder.clone(url).setDirectory(tmp.resolve(name)).setUser(name, name + "@localhost", TimeZone.getTimeZone("UTC"))
				.setJwtToken(() -> token).setLfs(true, light).setLfsSizeThreshold(1000).build();
	}

	@Test
	void largeFilesGoThroughLfs() throws Exception {
		try (GitRepository a = cloneAs("a", false, TOKEN)) {
			Files.write(a.getPath().resolve("big.bin"), content);
			Files.write(a.getPath().resolve("small.txt"), "small".getBytes(StandardCharsets.UTF_8));
			String commit = a.add(List.of(Paths.get("big.bin"), Paths.get("small.txt"))).commit("large file").getCommitHash();
			String attributes = new String(Files.readAllBytes(a.getPath().resolve(".gitattributes")), StandardCharsets.UTF_8);
			// The builder wrote an attributes entry for big.bin only, preceded by a line break;
			// small.txt stays an ordinary blob.
			assertEquals("\nbig.bin filter=lfs diff=lfs merge=lfs -text", attributes);
			// Reads the committed blob of big.bin straight through JGit. It parses as an LFS
			// pointer, not as the file's bytes.
			try (Git git = Git.open(a.getPath().toFile()); InputStream blob = git.getRepository()
					.open(git.getRepository().resolve(commit + ":big.bin")).openStream()) {
				assertNotNull(LfsPointer.parseLfsPointer(blob));
			}
			// getFile resolves the pointer and returns all 5000 bytes.
			try (TempFile file = a.getFile(Paths.get("big.bin"), commit); InputStream in = file.openInputStream()) {
				assertArrayEquals(content, in.readAllBytes());
			}
			a.push();
		}
		try (GitRepository b = cloneAs("b", false, TOKEN)) {
			// A second full clone downloads the object into the work tree, and status still counts
			// as clean.
			assertArrayEquals(content, Files.readAllBytes(b.getPath().resolve("big.bin")));
			assertTrue(b.status().isClean());
		}
		try (GitRepository light = cloneAs("light", true, TOKEN)) {
			// A light clone keeps the pointer text in the work tree. Writing it back unchanged
			// still gives a clean status.
			byte[] pointer = Files.readAllBytes(light.getPath().resolve("big.bin"));
			assertTrue(new String(pointer, StandardCharsets.US_ASCII).startsWith("version https://git-lfs"));
			Files.write(light.getPath().resolve("big.bin"), pointer);
			assertTrue(light.status().isClean());
		}
		// The filter refuses the wrong token with 401, and the clone fails with a
		// GitTransportException whose message ends with the shown text.
		GitTransportException refused = assertThrows(GitTransportException.class, () -> cloneAs("unauthorized", false, "Bearer wrong"));
		assertTrue(refused.getMessage().endsWith("authentication not supported"), refused.getMessage());
	}
}

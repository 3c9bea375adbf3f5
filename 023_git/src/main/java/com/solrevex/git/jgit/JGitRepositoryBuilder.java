package com.solrevex.git.jgit;

import com.solrevex.git.GitRepository;
import com.solrevex.git.builder.CloneRepositoryBuilder;
import com.solrevex.git.builder.OpenRepositoryBuilder;
import com.solrevex.git.builder.RemoteRepositoryBuilder;
import com.solrevex.git.exceptions.GitException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lfs.Protocol;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;

/**
 * Clones and opens repositories for {@link GitBuilder}, and talks to remote ones. Stores the LFS settings in the
 * repository configuration, where {@link LFSTools} and {@link AbstractJGitRepository} read them.
 */
class JGitRepositoryBuilder implements CloneRepositoryBuilder, OpenRepositoryBuilder, RemoteRepositoryBuilder {

	static {
		// LFS filters and the pre-push hook of every repository go through this factory
		DelegatingLfsFactory.register();
	}

	private String remoteURL;
	private Path directory;
	private LocalGitUser user;
	private JGitCredentials credentials;
	private Supplier<String> jwtToken;
	private Boolean useLfs;
	private boolean lightRepository;
	private Integer lfsSizeThreshold;

	JGitRepositoryBuilder setRemoteURL(String remoteURL) {
		this.remoteURL = remoteURL;
		return this;
	}

	@Override
	public JGitRepositoryBuilder setDirectory(Path directory) {
		this.directory = directory;
		return this;
	}

	@Override
	public JGitRepositoryBuilder setUser(String name, String email, TimeZone timeZone) {
		this.user = new LocalGitUser(name, email, timeZone);
		return this;
	}

	@Override
	public JGitRepositoryBuilder setCredentials(String username, char[] password) {
		this.credentials = new JGitCredentials(username, password);
		return this;
	}

	@Override
	public JGitRepositoryBuilder setJwtToken(Supplier<String> jwtToken) {
		this.jwtToken = jwtToken;
		return this;
	}

	@Override
	public JGitRepositoryBuilder setLfs(boolean useLfs, boolean lightRepository) {
		this.useLfs = useLfs;
		this.lightRepository = lightRepository;
		return this;
	}

	@Override
	public JGitRepositoryBuilder setLfsSizeThreshold(int bytes) {
		this.lfsSizeThreshold = bytes;
		return this;
	}

	/**
	 * Clones if a remote URL is set, else opens the work tree.
	 */
	@Override
	public GitRepository build() throws GitException {
		Git git = null;
		try {
			if (remoteURL == null) {
				git = Git.open(directory.toFile());
			} else {
				git = Git.cloneRepository()
						.setURI(remoteURL)
						.setDirectory(directory.toFile())
						.setCredentialsProvider(GitTools.getCredentialsProvider(credentials))
						.setTransportConfigCallback(GitTools.getTransportConfigCallback(jwtToken))
						.call();
				trackEmptyRemote(git.getRepository());
			}
			configure(git.getRepository());
			JGitRepository repository = new JGitRepository(git, user);
			if (jwtToken != null) {
				repository.setJwtToken(jwtToken);
			} else {
				repository.setCredentials(credentials);
			}
			if (remoteURL != null && Boolean.TRUE.equals(useLfs) && !lightRepository) {
				// the clone checked out LFS files as pointers, since LFS was configured only afterwards
				repository.checkout(repository.getPath());
			}
			return repository;
		} catch (IOException | GitAPIException | JGitInternalException e) {
			close(git);
			throw GitTools.convertException(e);
		} catch (GitException | RuntimeException e) {
			close(git);
			throw e;
		}
	}

	@Override
	public List<String> listBranches() throws GitException {
		try {
			return Git.lsRemoteRepository()
					.setRemote(remoteURL)
					.setHeads(true)
					.setCredentialsProvider(GitTools.getCredentialsProvider(credentials))
					.setTransportConfigCallback(GitTools.getTransportConfigCallback(jwtToken))
					.call().stream()
					.map(ref -> Repository.shortenRefName(ref.getName()))
					.sorted()
					.collect(Collectors.toList());
		} catch (GitAPIException | JGitInternalException e) {
			throw GitTools.convertException(e);
		}
	}

	/**
	 * Stores the LFS settings that were given; LFS on a clone is served below the remote URL.
	 */
	private void configure(Repository repo) throws IOException {
		if (useLfs == null && lfsSizeThreshold == null) {
			// nothing given: the config is left unwritten, which a read-only work tree also needs
			return;
		}
		StoredConfig config = repo.getConfig();
		String section = ConfigConstants.CONFIG_FILTER_SECTION;
		String lfs = ConfigConstants.CONFIG_SECTION_LFS;
		if (useLfs != null) {
			// as JGit's own LFS install: the built-in filters, and a failing filter fails the checkout
			config.setBoolean(section, lfs, ConfigConstants.CONFIG_KEY_USEJGITBUILTIN, useLfs);
			config.setBoolean(section, lfs, ConfigConstants.CONFIG_KEY_REQUIRED, useLfs);
			config.setBoolean(section, lfs, AbstractJGitRepository.USE_LFS, useLfs);
			config.setBoolean(section, lfs, AbstractJGitRepository.IS_LIGHT_REPOSITORY, lightRepository);
			if (useLfs && remoteURL != null) {
				config.setString(lfs, null, ConfigConstants.CONFIG_KEY_URL, remoteURL + Protocol.INFO_LFS_ENDPOINT);
			}
		}
		if (lfsSizeThreshold != null) {
			config.setInt(section, lfs, AbstractJGitRepository.LFS_SIZE_THRESHOLD, lfsSizeThreshold);
		}
		config.save();
	}

	/**
	 * A clone of an empty remote has no branch to check out, so JGit leaves the branch untracked; as git's own
	 * clone, it then tracks the remote's branch of the same name.
	 */
	private static void trackEmptyRemote(Repository repo) throws IOException {
		StoredConfig config = repo.getConfig();
		String branch = repo.getBranch();
		if (config.getString(ConfigConstants.CONFIG_BRANCH_SECTION, branch, ConfigConstants.CONFIG_KEY_REMOTE) == null) {
			config.setString(ConfigConstants.CONFIG_BRANCH_SECTION, branch, ConfigConstants.CONFIG_KEY_REMOTE, Constants.DEFAULT_REMOTE_NAME);
			config.setString(ConfigConstants.CONFIG_BRANCH_SECTION, branch, ConfigConstants.CONFIG_KEY_MERGE, Constants.R_HEADS + branch);
			config.save();
		}
	}

	private static void close(Git git) {
		if (git != null) {
			git.close();
		}
	}
}

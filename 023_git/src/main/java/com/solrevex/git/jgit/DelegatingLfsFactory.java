/*
 * Installs a JGit LFS factory that passes most work to the builtin LFS implementation but treats
 * LFS as enabled only when both the builtin check and LFSTools agree. Building the factory first
 * registers the builtin LFS, then points the builtin smudge and clean filter commands at
 * FilterFactory, and register() makes the new object the global LfsFactory instance.
 */
package com.solrevex.git.jgit;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.eclipse.jgit.attributes.Attribute;
import org.eclipse.jgit.attributes.FilterCommandRegistry;
import org.eclipse.jgit.hooks.PrePushHook;
import org.eclipse.jgit.lfs.BuiltinLFS;
import org.eclipse.jgit.lfs.LfsBlobFilter;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.LfsFactory;

/**
 *  LFS factory that delegates to the builtin LFS implementation, but additionally checks the repository's own
 *  LFS settings when deciding whether LFS is enabled on a repository
 */
final class DelegatingLfsFactory extends LfsFactory {

	private final BuiltinLFS builtin;

	private DelegatingLfsFactory() {
		// BuiltinLFS.register() installs a BuiltinLFS as the global factory, so the cast on the
		// next line relies on this call coming first.
		BuiltinLFS.register();
		this.builtin = (BuiltinLFS) BuiltinLFS.getInstance();
		// Registered after the builtin setup, so these entries replace any held under the same
		// names and route filtering through FilterFactory.
		FilterCommandRegistry.register("jgit://builtin/lfs/smudge", FilterFactory::createSmudgeFilter);
		FilterCommandRegistry.register("jgit://builtin/lfs/clean", FilterFactory::createCleanFilter);
	}

	static void register() {
		LfsFactory.setInstance(new DelegatingLfsFactory());
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public ObjectLoader applySmudgeFilter(Repository db, ObjectLoader loader, Attribute attribute) throws IOException {
		return builtin.applySmudgeFilter(db, loader, attribute);
	}

	@Override
	public PrePushHook getPrePushHook(Repository repo, PrintStream outputStream) {
		// Returns null when LFS is off, so the push runs with no LFS pre-push hook.
		if (isEnabled(repo)) {
			return new ChunkedLfsPrePushHook(repo, outputStream);
		}
		return null;
	}

	@Override
	public PrePushHook getPrePushHook(Repository repo, PrintStream outputStream, PrintStream errorStream) {
		if (isEnabled(repo)) {
			return new ChunkedLfsPrePushHook(repo, outputStream, errorStream);
		}
		return null;
	}

	@Override
	public LfsInstallCommand getInstallCommand() {
		return builtin.getInstallCommand();
	}

	@Override
	public LfsInputStream applyCleanFilter(Repository db, InputStream input, long length, Attribute attribute) throws IOException {
		// Only content whose attribute value is "lfs" on an enabled repository is turned into an
		// LFS blob; all other input is wrapped unchanged with its given length.
		return isEnabled(db, attribute) ? new LfsInputStream(LfsBlobFilter.cleanLfsBlob(db, input)) : new LfsInputStream(input, length);
	}

	@Override
	public boolean isEnabled(Repository db) {
		return builtin.isEnabled(db) && LFSTools.isLfsEnabled(db);
	}

	private boolean isEnabled(Repository db, Attribute attribute) {
		return attribute != null && "lfs".equals(attribute.getValue()) && isEnabled(db);
	}
}

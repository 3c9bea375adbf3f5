/*
 * Translates between JGit and the library's API. convertException maps JGit's exceptions to
 * GitException subtypes by testing the unwrapped cause in a fixed order. The two authentication
 * helpers turn credentials and a bearer token supplier into objects that JGit commands accept, and
 * the two name helpers normalise branch names. All members are static and the enum has no
 * constants, so it only groups them.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.exceptions.GitAbortedByHookException;
import com.solrevex.git.exceptions.GitCheckoutConflictException;
import com.solrevex.git.exceptions.GitConcurrentRefUpdateException;
import com.solrevex.git.exceptions.GitDetachedException;
import com.solrevex.git.exceptions.GitException;
import com.solrevex.git.exceptions.GitIOException;
import com.solrevex.git.exceptions.GitLockFailedException;
import com.solrevex.git.exceptions.GitNoHeadException;
import com.solrevex.git.exceptions.GitNoMessageException;
import com.solrevex.git.exceptions.GitNoWorkTreeException;
import com.solrevex.git.exceptions.GitRefNotFoundException;
import com.solrevex.git.exceptions.GitRepositoryNotFoundException;
import com.solrevex.git.exceptions.GitTransportException;
import com.solrevex.git.exceptions.GitUnmergedPathsException;
import com.solrevex.git.exceptions.GitWrongRepositoryStateException;
import com.solrevex.git.exceptions.InvalidRemoteUrlException;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.api.errors.AbortedByHookException;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.api.errors.ConcurrentRefUpdateException;
import org.eclipse.jgit.api.errors.DetachedHeadException;
import org.eclipse.jgit.api.errors.InvalidRefNameException;
import org.eclipse.jgit.api.errors.InvalidRemoteException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.api.errors.NoMessageException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.api.errors.UnmergedPathsException;
import org.eclipse.jgit.api.errors.WrongRepositoryStateException;
import org.eclipse.jgit.errors.LockFailedException;
import org.eclipse.jgit.errors.NoRemoteRepositoryException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.errors.RepositoryNotFoundException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.TransportHttp;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.HttpSupport;

/**
 * Helpers between JGit and the library: exceptions, authentication and branch names.
 */
enum GitTools {
	/**
	 * No constants, so the enum cannot be instantiated.
	 */
	;

	/**
	 * Converts a JGit exception (a {@code GitAPIException}, or a {@code JGitInternalException} by its cause) into the
	 * library's exception of the same meaning; the message is kept.
	 */
	static GitException convertException(Exception e) {
		// JGitInternalException only wraps the real failure, so its cause decides the mapping; the
		// message is still taken from e, and e itself becomes the cause of the result.
		Throwable cause = e instanceof JGitInternalException && e.getCause() != null ? e.getCause() : e;
		String message = e.getMessage();
		// Tested first so that an InvalidRemoteException, or any exception caused by
		// NoRemoteRepositoryException, maps to InvalidRemoteUrlException before the broader
		// transport branches can claim it; a null getCause just fails the instanceof.
		if (cause instanceof InvalidRemoteException || cause.getCause() instanceof NoRemoteRepositoryException) {
			return new InvalidRemoteUrlException(message, e);
		} else if (cause instanceof RepositoryNotFoundException) {
			return new GitRepositoryNotFoundException(message, e);
		} else if (cause instanceof TransportException || cause instanceof org.eclipse.jgit.errors.TransportException) {
			return new GitTransportException(message, e);
		} else if (cause instanceof AbortedByHookException) {
			return new GitAbortedByHookException(message, e);
		} else if (cause instanceof CheckoutConflictException) {
			// The API exception carries the conflicting paths, so they become Paths in the result;
			// the constructor used takes only the paths, so the cause is set through initCause.
			GitCheckoutConflictException conflict = new GitCheckoutConflictException(((CheckoutConflictException) cause)
					.getConflictingPaths().stream().map(Paths::get).collect(Collectors.toList()));
			conflict.initCause(e);
			return conflict;
		} else if (cause instanceof org.eclipse.jgit.errors.CheckoutConflictException) {
			// This lower-level variant is mapped by its message only, with no path list.
			return new GitCheckoutConflictException(message, e);
		} else if (cause instanceof ConcurrentRefUpdateException) {
			return new GitConcurrentRefUpdateException(message, e);
		} else if (cause instanceof DetachedHeadException) {
			return new GitDetachedException(message, e);
		} else if (cause instanceof NoHeadException) {
			return new GitNoHeadException(message, e);
		} else if (cause instanceof NoMessageException) {
			return new GitNoMessageException(message, e);
		} else if (cause instanceof RefNotFoundException || cause instanceof InvalidRefNameException) {
			return new GitRefNotFoundException(message, e);
		} else if (cause instanceof UnmergedPathsException) {
			return new GitUnmergedPathsException(message, e);
		} else if (cause instanceof WrongRepositoryStateException) {
			return new GitWrongRepositoryStateException(message, e);
		} else if (cause instanceof LockFailedException) {
			return new GitLockFailedException(message, e);
		} else if (cause instanceof NoWorkTreeException) {
			return new GitNoWorkTreeException(message, e);
		} else if (cause instanceof IOException) {
			return new GitIOException(message, e);
		}
		return new GitException(message, e);
	}

	/** @return a provider for the credentials, or null for none */
	static CredentialsProvider getCredentialsProvider(JGitCredentials credentials) {
		// Without credentials null is returned, so commands run unauthenticated; the password
		// array is handed on as it is.
		return credentials == null ? null : new UsernamePasswordCredentialsProvider(credentials.getUsername(), credentials.getPassword());
	}

	/**
	 * @param jwtToken supplies the token with its "Bearer " prefix, or null
	 * @return a callback that sends the current token as Authorization header on HTTP transports, or null for none
	 */
	static TransportConfigCallback getTransportConfigCallback(Supplier<String> jwtToken) {
		if (jwtToken == null) {
			return null;
		}
		return transport -> {
			// The supplier is asked each time a transport is configured, so a replaced token
			// reaches the next operation; a null token or a non-HTTP transport, such as SSH, gets
			// no header.
			String token = jwtToken.get();
			if (token != null && transport instanceof TransportHttp) {
				((TransportHttp) transport).setAdditionalHeaders(Collections.singletonMap(HttpSupport.HDR_AUTHORIZATION, token));
			}
		};
	}

	/**
	 * @return the full name of the remote tracking branch (e.g. refs/remotes/origin/master), "" if there is none
	 */
	static String cleanRemoteTrackingBranch(String branch) {
		if (branch == null) {
			return "";
		}
		// Example: "origin/master" becomes "refs/remotes/origin/master", while a name already
		// under refs/, such as "refs/remotes/origin/master", is returned unchanged.
		return branch.startsWith(Constants.R_REFS) ? branch : Constants.R_REMOTES + branch;
	}

	/**
	 * @return the local branch name without refs/heads/, null for null
	 */
	static String cleanLocalBranchName(String branch) {
		// Example: "refs/heads/feature" gives "feature"; "feature", or a name under another
		// prefix, is returned as it is.
		return branch != null && branch.startsWith(Constants.R_HEADS) ? branch.substring(Constants.R_HEADS.length()) : branch;
	}
}

/*
 * Adapts a JGit Git handle and its Repository to the GitRepository operations: staging,
 * committing, fetching, pulling, pushing, history, reading files at a revision, diffs and resets.
 * Every caller path is resolved against the absolute, normalized work tree by normalizePath and
 * then turned into a slash-separated relative string by toJGitPath before any JGit command sees
 * it. Pulling takes two steps: pull() tries a fast-forward-only pull and, if that fails, merges in
 * memory to build a MergeConflict stamped with this instance's secret. The caller resolves that
 * conflict and passes it to pull(MergeConflict), which rebases, or to mergePull, which merges;
 * both first check the secret and that HEAD has not moved. When LFS is enabled, add appends
 * .gitattributes rules for large files, and smudge swaps pointer files for their media files.
 * Remote commands use either username/password credentials or a JWT supplier, and setting one
 * clears the other.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.FileChanges;
import com.solrevex.git.FileRevision;
import com.solrevex.git.GitCommit;
import com.solrevex.git.GitCredentials;
import com.solrevex.git.GitRepository;
import com.solrevex.git.GitStatus;
import com.solrevex.git.MergeConflict;
import com.solrevex.git.MergeSolution;
import com.solrevex.git.TempFile;
import com.solrevex.git.TrackingStatus;
import com.solrevex.git.exceptions.GitCheckoutConflictException;
import com.solrevex.git.exceptions.GitCommitRequiredException;
import com.solrevex.git.exceptions.GitDetachedException;
import com.solrevex.git.exceptions.GitException;
import com.solrevex.git.exceptions.GitIOException;
import com.solrevex.git.exceptions.GitNoHeadException;
import com.solrevex.git.exceptions.GitNoMessageException;
import com.solrevex.git.exceptions.GitNoWorkTreeException;
import com.solrevex.git.exceptions.GitPullRequiredException;
import com.solrevex.git.exceptions.GitPushRejectedException;
import com.solrevex.git.exceptions.GitRebaseFailingPathsException;
import com.solrevex.git.exceptions.GitRefNotFoundException;
import com.solrevex.git.exceptions.GitRemoteBranchMissingException;
import com.solrevex.git.exceptions.GitTransportException;
import com.solrevex.git.exceptions.GitUndeletablePathsException;
import com.solrevex.git.exceptions.GitWrongRepositoryStateException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Spliterators;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.DiffCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.api.errors.RefNotAdvertisedException;
import org.eclipse.jgit.attributes.Attribute;
import org.eclipse.jgit.attributes.AttributesNode;
import org.eclipse.jgit.attributes.AttributesRule;
import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheCheckout;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.CheckoutConflictException;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.InvalidObjectIdException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.lfs.Lfs;
import org.eclipse.jgit.lfs.LfsPointer;
import org.eclipse.jgit.lfs.SmudgeFilter;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.ResolveMerger;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RenameCallback;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.TrackingRefUpdate;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.util.LfsFactory;
import org.eclipse.jgit.util.TemporaryBuffer;

/**
 * Package-private and abstract, so only subclasses in this package create instances. It also
 * implements Supplier<Git>, which lets callers reach the wrapped Git handle directly.
 */
abstract class AbstractJGitRepository implements GitRepository, Supplier<Git> {


    public static final String IS_LIGHT_REPOSITORY = "isLightRepository";
    public static final String USE_LFS = "useLFS";
    public static final String LFS_SIZE_THRESHOLD = "sizeThreshold";


    /**
     * Works out to 2097152 bytes. It is used only when the repository config has no
     * filter.lfs.sizeThreshold. The field is static and not final, so a change affects only
     * instances constructed afterwards.
     */
    static int defaultLfsSizeThreshold = 2 * 1024 * 1024;

    /**
     * Read once in the constructor. A file counts as an LFS candidate in lfsTrack only when its
     * size is strictly greater than this value.
     */
    private final int lfsSizeThreshold;

    @Override
    public Path getPath() {
        // The work tree as an absolute, normalized path. normalizePath and toJGitPath measure
        // every other path against it.
        return workTreePath;
    }

    @Override
    public Path getFile(Path path) throws GitException {
        // Returns an absolute path inside the work tree, whether or not the file exists. A path
        // that escapes the work tree makes normalizePath throw IllegalArgumentException.
        return normalizePath(path);
    }

    /**
     * Passes onlyInIndex=false, so rm deletes each file from the work tree as well as from the
     * index.
     */
    @Override
    public synchronized GitRepository deleteFiles(Iterable<Path> filePaths) throws GitException {
        // do not clean empty folders
        return rm(filePaths, false);
    }

    @Override
    public long getFileSize(Path path) throws IOException, GitException {
        // Files.size throws NoSuchFileException, an IOException, when the path does not exist.
        // That exception is passed through unwrapped.
        return Files.size(normalizePath(path));
    }

    @Override
    public InputStream peek(Path path) throws GitIOException {
        Path file = normalizePath(path);
        // A missing file or a directory gives null rather than an exception, so callers must check
        // for null. When a stream is returned, the caller owns it and must close it.
        if(Files.notExists(file) || Files.isDirectory(file)) {
            return null;
        }
        try {
            return Files.newInputStream(file);
        } catch (IOException e) {
            // Covers files that exist but cannot be opened, for example because of permissions or
            // a deletion after the existence check.
            throw new GitIOException(e);
        }
    }


    /**
     * Synchronized like the other index-changing methods, so two threads cannot build and run
     * staging commands on the same repository at once.
     */
    @Override
    public synchronized GitRepository add(Iterable<Path> filePaths) throws GitException {
        try {
            AddCommand addCommand = git.add();
            // Null entries are dropped, and the work tree root becomes ".", which AddCommand
            // treats as every path. An empty or null argument gives an empty list.
            List<String> pathsToAdd = toJGitPaths(filePaths);
            pathsToAdd.forEach(addCommand::addFilepattern);
            // lfsTrack runs before the call, so a .gitattributes it has just extended is staged by
            // the same AddCommand as the files it covers.
            if(lfsTrack(pathsToAdd)) {
                addCommand.addFilepattern(".gitattributes");
            }
            // skip the call when there is nothing to add
            if (!pathsToAdd.isEmpty()) {
                addCommand.call();
            }
            return this;
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * Appends an LFS rule to .gitattributes for each candidate path that no existing rule matches.
     * It returns true only when it wrote something. For example, with the default threshold, a 3
     * MiB "data/big.bin" that no rule matches leads to a new line "data/big.bin filter=lfs
     * diff=lfs merge=lfs -text".
     */
    private boolean lfsTrack(List<String> filePaths) throws GitException {
        if (!lfsEnabled) {
            return false;
        }
        try {
            Map<String, Boolean> isDirectory = new HashMap<>();
            // large files and existing LFS pointers are candidates for tracking
            for (String pathString : filePaths) {
                Path p = getPath().resolve(pathString);
                // A path qualifies when it is larger than the threshold, or when it is under 200
                // bytes and parses as an LFS pointer. The size bound keeps pointer parsing to
                // small files, since a pointer file is only a few short lines. Paths that do not
                // exist are ignored.
                if (Files.exists(p) && (Files.size(p) > lfsSizeThreshold
                        || (Files.size(p) < 200 && getPointer(p) != null))) {
                    // The map records whether each path is a directory because
                    // AttributesRule.isMatch needs that flag to apply directory-only patterns.
                    isDirectory.put(pathString, Files.isDirectory(p));
                }
            }
            isDirectory.remove(".gitattributes"); // never track .gitattributes itself

            if (isDirectory.isEmpty()) {
                return false;
            }
            List<String> relativePaths = new ArrayList<>(isDirectory.keySet());
            AttributesNode attrs = new AttributesNode();
            // a repository without .gitattributes has no rules yet; the file is created below
            if (Files.exists(getPath().resolve(".gitattributes"))) {
                try (InputStream stream = Files.newInputStream(getPath().resolve(".gitattributes"))) {
                    attrs.parse(stream);
                }
            }
            // A path is dropped when any existing rule matches it, whatever attributes that rule
            // sets. So a path already named in .gitattributes for another reason is not given an
            // LFS line.
            for (AttributesRule rule : attrs.getRules()) {
                relativePaths.removeIf(p -> rule.isMatch(p, isDirectory.get(p)));
            }
            if (relativePaths.isEmpty()) {
                return false;
            }
            // The leading newline keeps the first new rule off the end of the file's last line
            // when that line has no trailing newline. The new entries are joined with newlines,
            // and no newline is added after the last one.
            String newEntries = '\n' + relativePaths.stream().map(TO_GIT_ATTRIBUTES_ENTRY).collect(Collectors.joining("\n"));
            // CREATE together with APPEND makes the file when the repository has none yet, and
            // otherwise adds to its end.
            Files.write(getPath().resolve(".gitattributes"),
                    newEntries.getBytes(),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
            return true;
        } catch (IOException e) {
            throw new GitIOException(e);
        }
    }

    /**
     * rm stages .gitattributes again only when this method returns true.
     */
    private boolean lfsUntrack(List<String> filePaths) throws GitException {
        // untracking is not supported, .gitattributes stays unchanged
        return false;
    }

    /**
     * Passes onlyInIndex=true, which becomes RmCommand.setCached(true): the paths leave the index
     * but the files stay on disk.
     */
    @Override
    public synchronized GitRepository remove(Iterable<Path> filePaths) throws GitException {
        return rm(filePaths, true);
    }

    @Override
    public synchronized GitRepository reset(Iterable<Path> filePaths) throws GitException {
        try {
            ResetCommand resetCommand = git.reset();
            List<String> pathsToUnstage = toJGitPaths(filePaths);
            // When "." is among the paths, no individual path is added. ResetCommand then resets
            // the whole index to HEAD and leaves the work tree as it is.
            if (!pathsToUnstage.contains(ALL_PATH)) {
                pathsToUnstage.forEach(resetCommand::addPath);
            }
            // skip the call when there is nothing to reset
            if (!pathsToUnstage.isEmpty()) {
                resetCommand.call();
            }
            return this;
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * Commits whatever is staged and returns the new commit wrapped as a LazyJGitCommit. It
     * returns null when nothing is staged.
     */
    @Override
    public synchronized GitCommit commit(String commitMessage) throws GitException {
        // The status check comes before the message check, so a null or blank message with a clean
        // index returns null instead of throwing.
        if (status().isIndexClean()) {
            // nothing to commit
            return null;
        }
        String trimmedMessage = commitMessage != null ? commitMessage.trim() : null;
        // The message is trimmed before the check. For example, "  " trims to "" and is rejected,
        // while " fix " is committed as "fix".
        if (commitMessage == null || trimmedMessage.isEmpty()) {
            throw new GitNoMessageException("A non-empty commit message is required, received \"" + commitMessage + "\"");
        }
        try {
            CommitCommand commit = git.commit()
                    .setCommitter(getUser())
                    .setAuthor(getUser());
            // Hooks are skipped, empty commits are refused, and signing is off whatever the
            // repository config says.
            commit.setNoVerify(true);
            commit.setAllowEmpty(false);
            commit.setSign(false);
            commit.setMessage(trimmedMessage);
            return new LazyJGitCommit(commit.call());
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * Builds a new identity on each call, so every commit is stamped with the current time in the
     * user's own time zone. It returns null when no local user was supplied.
     */
    private PersonIdent getUser() {
        return user == null ? null : new PersonIdent(user.getName(), user.getEmail(), new Date(), user.getTimeZone());
    }

    /**
     * Attempts a fast-forward-only pull and returns null when it succeeds. Otherwise it computes
     * the conflicts in memory. If none are unresolved, it finishes at once through mergePull; if
     * some are, it returns them for the caller to resolve.
     */
    @Override
    public MergeConflict pull() throws GitException {
        try {
            PullCommand pull = git.pull()
                    .setStrategy(StrategySimpleTrackingTwoWayInCore.TRACKING_ONLY)
                    .setFastForward(MergeCommand.FastForwardMode.FF_ONLY)
                    .setCredentialsProvider(GitTools.getCredentialsProvider(credentials))
                    .setTransportConfigCallback(GitTools.getTransportConfigCallback(jwtToken));
            PullResult result = pull.call();
            if (result.isSuccessful()) {
                return null;
            }
            MergeConflict solution = collectMergeConflicts();
            // A MergeConflict with no unresolved conflicts passes every check in mergePull,
            // because it carries this instance's secret and the current HEAD id.
            return solution.hasUnresolvedConflicts() ? solution : mergePull(solution);

        } catch (RefNotAdvertisedException e) {
            // JGit raises this exception when the remote does not advertise the branch being
            // merged. It is reported under the name of the remote-tracking branch.
            throw new GitRemoteBranchMissingException(GitTools.cleanRemoteTrackingBranch(remoteTrackingBranchName()));
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * Completes a pull by rebasing local commits onto the remote commit recorded in the conflict,
     * using the caller's resolutions. A null argument means there is nothing to do. An unresolved
     * conflict is returned unchanged.
     */
    @Override
    public MergeConflict pull(MergeConflict resolvedConflicts) throws GitException {
        try {
            if (resolvedConflicts == null) {
                // ok
                return null;
            }

            // The secret is a per-instance object. A conflict created by another instance fails
            // this check, and a fresh pull is started instead.
            if (!resolvedConflicts.verifySecret(secret)) {
                // not issued by us
                return pull();
            }
            if (resolvedConflicts.hasUnresolvedConflicts()) {
                return resolvedConflicts;
            }

            // verify that the repo state has not changed since
            ObjectId ours = git.log().call().iterator().next();

            // If HEAD has moved since the conflict was computed, the resolutions may no longer
            // apply, so the conflicts are computed again from scratch.
            if (!Objects.equals(ours.getName(), resolvedConflicts.getOurCommitId())) {
                return pull();
            }

            // fetch paths
            Map<String, Path> pathConverter = new HashMap<>();
            // JGit reports conflicting paths as slash-separated relative strings. This map
            // translates them back to the caller's Path keys, so the strategy can find each
            // MergeSolution by the path JGit gives it.
            resolvedConflicts.getConflicts().forEach(path -> pathConverter.put(toJGitPath(path), path));

            Function<String, MergeSolution> resolver = s -> resolvedConflicts.getMergeResult(pathConverter.get(s));

            // The strategy asks the resolver for the MergeSolution of each conflicting path while
            // the rebase replays commits.
            MergeStrategy strategy = new StrategySimpleTrackingTwoWayInCore(resolver, StrategySimpleTrackingTwoWayInCore.REBASE_STRATEGY_REMOTE_HEAD);
            RebaseCommand rebase = git.rebase()
                    .setStrategy(strategy)
                    .setUpstream(ObjectId.fromString(resolvedConflicts.getTheirCommitId()));

            RebaseResult result = rebase.call();

            RebaseResult.Status rebaseStatus = result.getStatus();
            if (rebaseStatus.isSuccessful()) {
                // Kept files are written only after a successful rebase. If writing them fails, a
                // hard reset to our recorded commit undoes the rebase before the exception is
                // thrown.
                try {
                    // checkout kept files
                    checkoutKeptFiles(resolvedConflicts);
                } catch (Exception e) {
                    // roll back to the bitter end
                    git.reset().setRef(resolvedConflicts.getOurCommitId()).setMode(ResetCommand.ResetType.HARD).call();
                    throw new GitCheckoutConflictException(e);
                }

            } else {
                switch (rebaseStatus) {
                    case UNCOMMITTED_CHANGES:
                        throw new GitCommitRequiredException("Clean or commit changes first.");

                    case INTERACTIVE_PREPARED:
                    case EDIT:
                    case ABORTED:
                    case STOPPED:
                    case FAILED:
                    case CONFLICTS:
                        // The rebase is aborted first, so the repository goes back to its state
                        // before the rebase. Only then are the failing paths sorted into the
                        // exception that is thrown.
                        git.rebase().setOperation(RebaseCommand.Operation.ABORT).call();
                        Map<String, ResolveMerger.MergeFailureReason> failingPaths = result.getFailingPaths();
                        // A null failing-path map is treated as empty. With no failing paths, the
                        // generic unexpected-status exception is thrown.
                        failingPaths = failingPaths == null ? Collections.emptyMap() : failingPaths;
                        // Paths JGit could not delete get their own exception type and take
                        // priority over other failing paths.
                        List<Path> undeletablePaths = failingPaths.entrySet().stream()
                                .filter(entry -> entry.getValue().equals(ResolveMerger.MergeFailureReason.COULD_NOT_DELETE))
                                .map(Map.Entry::getKey)
                                .map(Paths::get)
                                .collect(Collectors.toList());
                        if (!undeletablePaths.isEmpty()) {
                            throw new GitUndeletablePathsException(undeletablePaths);
                        }
                        if (!failingPaths.isEmpty()) {
                            throw new GitRebaseFailingPathsException(failingPaths.keySet().stream()
                                    .map(Paths::get)
                                    .collect(Collectors.toList()));
                        }
                        throw new GitException("Unexpected rebase status " + rebaseStatus);
                    // Statuses in this group return null, the same result as a completed pull.
                    case UP_TO_DATE:
                    case FAST_FORWARD:
                    case OK:
                    case NOTHING_TO_COMMIT:
                    case STASH_APPLY_CONFLICTS:
                        return null;
                    default:
                        throw new GitException("Unknown rebase status " + rebaseStatus);

                }
            }
            return null;
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }

    }

    /**
     * Completes a pull by merging the recorded remote commit into HEAD, applying the caller's
     * resolutions, and committing the result. It runs the same secret and HEAD checks as
     * pull(MergeConflict).
     */
    @Override
    public MergeConflict mergePull(MergeConflict resolvedConflicts) throws GitException {
        try {
            if (resolvedConflicts == null) {
                // ok
                return null;
            }

            if (!resolvedConflicts.verifySecret(secret)) {
                // not issued by us
                return pull();
            }
            if (resolvedConflicts.hasUnresolvedConflicts()) {
                return resolvedConflicts;
            }

            // verify that the repo state has not changed since
            ObjectId ours = git.log().call().iterator().next();

            if (!Objects.equals(ours.getName(), resolvedConflicts.getOurCommitId())) {
                return pull();
            }

            // fetch paths
            Map<String, Path> pathConverter = new HashMap<>();
            resolvedConflicts.getConflicts().forEach(path -> pathConverter.put(toJGitPath(path), path));

            Function<String, MergeSolution> resolver = s -> resolvedConflicts.getMergeResult(pathConverter.get(s));


            // Built with the resolver only, so conflicting paths are settled by the caller's
            // MergeSolutions during the merge.
            MergeStrategy strategy = new StrategySimpleTrackingTwoWayInCore(resolver);
            // The merge does not commit by itself, so the commit below can set its own identity,
            // message and reflog entry. NO_FF ensures that a merge commit is created even when a
            // fast-forward would be possible.
            MergeCommand merge = git.merge()
                    .setStrategy(strategy)
                    .setCommit(false)
                    .include(ObjectId.fromString(resolvedConflicts.getTheirCommitId()))
                    .setFastForward(MergeCommand.FastForwardMode.NO_FF);


            MergeResult result = merge.call();

            MergeResult.MergeStatus status = result.getMergeStatus();
            if (status.isSuccessful()) {
                // Produces a reflog entry such as "merge <theirId>: Merge made by <strategy
                // name>.".
                String refLog = String.format("merge %s: Merge made by %s.", resolvedConflicts.getTheirCommitId(), strategy.getName());
                // auto commit on success
                CommitCommand commit = git.commit()
                        .setCommitter(getUser())
                        .setAuthor(getUser())
                        .setNoVerify(true)
                        .setSign(false)
                        .setAllowEmpty(true)
                        .setReflogComment(refLog)
                        .setMessage(Objects.toString(resolvedConflicts.getCommitMessage(),
                                "Merged commit '" + resolvedConflicts.getTheirCommitId() + "' into '" + resolvedConflicts.getOurCommitId() + "'"));
                commit.call();

                try {
                    // checkout kept files
                    checkoutKeptFiles(resolvedConflicts);
                } catch (Exception e) {
                    // A hard reset to our recorded commit drops the merge commit just created, so
                    // a failed kept-file checkout leaves no partial merge behind.
                    git.reset().setRef(resolvedConflicts.getOurCommitId()).setMode(ResetCommand.ResetType.HARD).call();
                    throw new GitCheckoutConflictException(e);
                }
            } else {
                // Failures are sorted in a fixed order. Undeletable paths come first; any other
                // failing paths mean local changes are in the way; then checkout conflicts;
                // anything else gets a generic exception.
                Map<String, ResolveMerger.MergeFailureReason> failingPaths = result.getFailingPaths();
                if (failingPaths != null && !failingPaths.isEmpty()) {
                    List<Path> undeletablePaths = failingPaths.entrySet().stream()
                            .filter(entry -> entry.getValue().equals(ResolveMerger.MergeFailureReason.COULD_NOT_DELETE))
                            .map(Map.Entry::getKey)
                            .map(Paths::get)
                            .collect(Collectors.toList());
                    if (!undeletablePaths.isEmpty()) {
                        throw new GitUndeletablePathsException(undeletablePaths);
                    }
                    throw new GitCommitRequiredException();
                }
                List<String> conflicts = result.getCheckoutConflicts();
                if (conflicts != null && !conflicts.isEmpty()) {
                    List<Path> conflictPaths = new ArrayList<>();
                    for (String conflict : conflicts) {
                        conflictPaths.add(Paths.get(conflict));
                    }
                    throw new GitCheckoutConflictException(conflictPaths);
                }
                throw new GitException("Merge failed for unknown reason");
            }
            return null;
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * For each conflict marked keep-other, writes the side that was not chosen next to the
     * conflicting file under a new name. Revisions where the path does not exist are skipped.
     */
    protected void checkoutKeptFiles(MergeConflict resolvedConflicts) throws GitException {
        for (Path currentConflict : resolvedConflicts.getConflicts()) {
            MergeSolution result = resolvedConflicts.getMergeResult(currentConflict);
            if (!result.isKeepOther()) {
                continue;
            }
            // With useOurs set, the copy to keep is theirs, and otherwise it is ours. Either way
            // the version the merge discarded ends up on disk.
            String revision = result.isUseOurs() ? resolvedConflicts.getTheirCommitId() : resolvedConflicts.getOurCommitId();
            TempFile file = getFile(currentConflict, revision);
            if (!file.exists()) {
                continue;
            }
            // The first candidate name asks the name supplier for an empty suffix.
            String baseName = result.getKeptNameSupplier().apply(currentConflict.getFileName().toString(), "");

            Path newPath = normalizePath(currentConflict.resolveSibling(baseName));

            // When the first name is taken, the suffixes "1", "2" and so on up to "10000" are
            // tried in turn. If all of them are taken, the last candidate stays, and
            // createDirectory or Files.copy then fail on the existing target, which is reported as
            // GitIOException.
            int i = 1;
            // we won't find forever but can definitely make allowances for a gigillion files
            while (i <= 10000 && Files.exists(newPath)) {
                baseName = result.getKeptNameSupplier().apply(currentConflict.getFileName().toString(), "" + i);
                newPath = normalizePath(currentConflict.resolveSibling(baseName));
                i++;
            }

            // A folder's children go into the queue only when the folder itself is taken out, so
            // each parent directory is created before anything inside it.
            NavigableMap<Path, TempFile> queue = new TreeMap<>();
            queue.put(newPath, file);

            while (!queue.isEmpty()) {
                Map.Entry<Path, TempFile> entry = queue.pollFirstEntry();
                Path currentPath = entry.getKey();
                TempFile currentFile = entry.getValue();

                if (currentFile.isFolder()) {
                    // we directly create only one level deep, deeper levels are to be created by the files
                    currentFile.getFiles().forEach((subPath, subFile) -> {
                        queue.put(currentPath.resolve(subPath), subFile);
                    });

                    try {
                        // createDirectory makes only one level. Its parent is the conflict's
                        // folder or a directory created by an earlier entry from this queue.
                        Files.createDirectory(currentPath);
                    } catch (IOException e) {
                        throw new GitIOException("couldn't create folder " + currentConflict.toString(), e);
                    }
                } else if (currentFile.isFile()) {
                    // Each file TempFile is closed once its content has been copied. Files.copy
                    // without options refuses to overwrite an existing target.
                    try (TempFile toClose = currentFile) {
                        try (InputStream fileContent = currentFile.openInputStream()) {
                            Files.copy(fileContent, currentPath);
                        }

                    } catch (IOException e) {
                        throw new GitIOException("couldn't create file " + currentConflict.toString(), e);
                    }
                }

            }
        }
    }

    /**
     * Pushes the current branch to the branch of the same full name on the default remote. It
     * succeeds only if the remote's update for that branch is accepted.
     */
    @Override
    public GitRepository push() throws GitException {
        try {
            String branchName = branchName();
            if (branchName == null) {
                // A detached HEAD gives no branch name and so cannot be pushed with a branch
                // refspec.
                throw new GitDetachedException("Repository is in detached state.");
            }
            PushCommand pushCommand = git.push().setRefSpecs(new RefSpec(branchName));
            pushCommand.setCredentialsProvider(GitTools.getCredentialsProvider(credentials));
            pushCommand.setTransportConfigCallback(GitTools.getTransportConfigCallback(jwtToken));
            for (PushResult result : pushCommand.call()) {
                for (RemoteRefUpdate update : result.getRemoteUpdates()) {
                    // Only the update whose source is the current branch decides the result, and
                    // the first such update ends the loop by returning or throwing.
                    if (branchName.equals(update.getSrcRef())) {
                        // examine remote update
                        switch (update.getStatus()) {
                            case UP_TO_DATE:
                            case OK:
                            case NON_EXISTING:
                                // nothing to do
                                return this;
                            case REJECTED_NONFASTFORWARD:
                                // A non-fast-forward rejection means the remote has commits that
                                // are missing locally, so it is reported as requiring a pull. The
                                // remote's message is used when it gives one.
                                throw new GitPullRequiredException(Objects.toString(update.getMessage(), "Fast forward not permitted."));
                            case REJECTED_NODELETE:
                                throw new GitPushRejectedException(Objects.toString(update.getMessage(), "Ref deletion is not allowed."));
                            case REJECTED_OTHER_REASON:
                                throw new GitPushRejectedException(Objects.toString(update.getMessage(), "Push rejected."));

                            case REJECTED_REMOTE_CHANGED:
                                throw new GitPushRejectedException(Objects.toString(update.getMessage(), "Remote branch changed."));
                            default:
                                throw new GitPushRejectedException(Objects.toString(update.getMessage(), "Unexpected status " + update.getStatus().name()));
                        }
                    }
                }
            }
            // error while pushing if it gets here
            throw new GitException("Git push did not contain the current branch.");

        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * Reports how far the current branch is ahead of and behind its remote-tracking branch. JGit
     * returns null when no tracking branch can be resolved, and that case is reported as
     * GitDetachedException.
     */
    @Override
    public TrackingStatus branchTrackingStatus() throws GitException {
        try {
            BranchTrackingStatus trackingStatus = BranchTrackingStatus.of(repo, branchName());
            if (trackingStatus == null) {
                throw new GitDetachedException("Not on a valid branch");
            }

            return new JGitTrackingStatus(trackingStatus);
        } catch (IOException e) {
            throw new GitRefNotFoundException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }

    }

    /**
     * Deletes untracked files and, because setCleanDirectories is on, untracked directories as
     * well.
     */
    @Override
    public GitRepository clean() throws GitException {
        try {
            git.clean().setCleanDirectories(true).call();
            return this;
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * Overwrites the given work-tree paths with their index versions. "." switches to every path
     * instead of listing them.
     */
    @Override
    public GitRepository checkout(Iterable<Path> paths) throws GitException {
        try {
            List<String> pathsToCheckout = toJGitPaths(paths);
            CheckoutCommand checkout = git.checkout();
            // setAllPaths replaces any list of paths, so the other entries in the list no longer
            // matter once "." is present.
            if (pathsToCheckout.contains(ALL_PATH)) {
                checkout.setAllPaths(true);
            } else {
                checkout.addPaths(pathsToCheckout);
            }
            // skip the call when there is nothing to check out
            if (!pathsToCheckout.isEmpty()) {
                checkout.call();
            }
            return this;
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }


    /**
     * Returns the full ref name, such as "refs/heads/main". It returns null when HEAD is detached,
     * because the full branch is then a commit id.
     */
    @Override
    public String branchName() throws GitException {
        try {
            String fullBranchName = repo.getFullBranch();
            if (fullBranchName == null) {
                throw new GitNoHeadException("Repository has no HEAD reference.");
            }
            if (fullBranchName.startsWith("refs/heads/")) {
                return fullBranchName;
            } else {
                return null;
            }
        } catch (IOException e) {
            throw new GitRefNotFoundException(e);
        } catch (JGitInternalException e) {
            throw new GitException(e);
        }
    }

    @Override
    public String shortBranchName() throws GitException {
        // Receives the full name, or null on a detached HEAD.
        return GitTools.cleanLocalBranchName(branchName());
    }

    @Override
    public String remoteTrackingBranchName() throws GitException {
        // Uses the branch's remote and merge entries in the repository config to find the
        // remote-tracking ref, such as "refs/remotes/origin/main". The result is null when the
        // branch has no upstream configured.
        return new BranchConfig(repo.getConfig(), shortBranchName()).getTrackingBranch();
    }

    /**
     * Fetches from the branch's remote and returns the new commit id of its remote-tracking
     * branch. It returns null when the fetch updated nothing, or when it updated only other refs.
     */
    @Override
    public String fetch() throws GitException {
        try {
            FetchCommand fetch = git.fetch();
            fetch.setCredentialsProvider(GitTools.getCredentialsProvider(credentials));
            fetch.setTransportConfigCallback(GitTools.getTransportConfigCallback(jwtToken));
            FetchResult result = fetch.call();
            // The merge entry is the branch name on the remote side, such as "refs/heads/main".
            // This is the name looked up among the advertised refs.
            String remote = new BranchConfig(repo.getConfig(), shortBranchName()).getMerge();
            if (remote == null) {
                throw new GitDetachedException("This branch does not track anything");
            }
            if (result.getAdvertisedRef(remote) == null) {
                // ref not advertised
                throw new GitRemoteBranchMissingException(GitTools.cleanRemoteTrackingBranch(remoteTrackingBranchName()));
            }
            if (result.getTrackingRefUpdates().isEmpty()) {
                // nothing was fetched
                return null;
            }
            // Any step that yields null, such as no upstream or no update for this branch's
            // tracking ref, leads to null.
            return Optional.ofNullable(remoteTrackingBranchName())
                    .map(result::getTrackingRefUpdate)
                    .map(TrackingRefUpdate::getNewObjectId)
                    .map(AnyObjectId::getName)
                    .orElse(null);
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    @Override
    public GitStatus status() throws GitException {
        try {
            // JGitStatus wraps one snapshot. Later changes to the work tree are not reflected in
            // it.
            return new JGitStatus(git.status().call());
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }


    @Override
    public Stream<GitCommit> log() throws GitException {
        try {
            Iterable<RevCommit> log = git.log().call();
            // The stream is lazy and walks back from HEAD, newest first. Commits are read as the
            // stream is consumed.
            return StreamSupport.stream(log.spliterator(), false).map(LazyJGitCommit::new);
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    @Override
    public Stream<GitCommit> trackingBranchLog() throws GitException {
        try {
            // Lists commits reachable from the remote-tracking branch but not from HEAD, which are
            // the incoming commits a pull would bring in.
            Iterable<RevCommit> log = git.log().add(repo.resolve(remoteTrackingBranchName())).not(repo.resolve("HEAD")).call();
            return StreamSupport.stream(log.spliterator(), false).map(LazyJGitCommit::new);
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        } catch (IncorrectObjectTypeException | MissingObjectException | AmbiguousObjectException e) {
            throw new GitRefNotFoundException(e);
        } catch (IOException e) {
            throw new GitIOException(e);
        }
    }

    @Override
    public GitRepository checkout(String target) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Lists a file's history newest first, following renames. Each revision carries the path the
     * file had and the change type at that commit.
     */
    @Override
    public Stream<FileRevision> followFile(Path path) throws GitException {
        try {
            String currentPath = toJGitPath(path);
            Map<RevCommit, DiffEntry> commitToChangeType = new HashMap<>();
            AtomicReference<DiffEntry> currentDiff = new AtomicReference<>();
            // the iterable returned by the log command is its underlying RevWalk
            RevWalk revWalk = (RevWalk) git.log().call();
            // FollowFilter follows the single path and uses the repository's diff config to detect
            // renames.
            FollowFilter followFilter = FollowFilter.create(currentPath, repo.getConfig().get(DiffConfig.KEY));
            followFilter.setRenameCallback(new RenameCallback() {
                @Override
                public void renamed(DiffEntry entry) {
                    currentDiff.set(entry);
                }
            });
            revWalk.setTreeFilter(followFilter);
            // The revision filter accepts every commit, as ALL does. It exists only to move any
            // pending rename entry into commitToChangeType under the current commit.
            revWalk.setRevFilter(new RevFilter() {
                @Override
                public boolean include(RevWalk walker, RevCommit commit) throws IOException {
                    DiffEntry entry = currentDiff.getAndSet(null);
                    if (entry != null) {
                        commitToChangeType.put(commit, entry);
                    }
                    return ALL.include(walker, commit);
                }

                @Override
                public boolean requiresCommitBody() {
                    return ALL.requiresCommitBody();
                }

                @Override
                public RevFilter clone() {
                    // Returning this, rather than a copy, keeps the walk using the instance whose
                    // closure fills commitToChangeType.
                    return this;
                }

                @Override
                public String toString() {
                    return ALL.toString();
                }
            });
            // The newest revision is labelled DELETE when the file no longer exists in the work
            // tree, and MODIFY otherwise.
            DiffEntry.ChangeType currentFileChange = Files.notExists(getFile(path)) ? DiffEntry.ChangeType.DELETE : DiffEntry.ChangeType.MODIFY;
            Iterator<FileRevision> revisionIterator = new Iterator<FileRevision>() {
                private final Iterator<RevCommit> iterator = revWalk.iterator();
                private DiffEntry.ChangeType nextFileChange = currentFileChange;
                private String nextPath = currentPath;

                @Override
                public boolean hasNext() {
                    return iterator.hasNext();
                }

                @Override
                public FileRevision next() {
                    RevCommit commit = iterator.next();
                    if (commit == null) {
                        throw new NoSuchElementException();
                    }
                    // Removing the entry keeps the map from growing as the stream is consumed.
                    DiffEntry entry = commitToChangeType.remove(commit);
                    nextPath = entry != null ? entry.getNewPath() : nextPath;
                    nextFileChange = entry != null ? entry.getChangeType() : nextFileChange;
                    // there is no entry for first revision
                    // change must be added
                    nextFileChange = !hasNext() ? DiffEntry.ChangeType.ADD : nextFileChange;
                    FileRevision revision = new JGitFileRevision(commit, nextPath, nextFileChange);
                    // After a rename, older commits are reported under the old path. Later
                    // revisions default to MODIFY.
                    nextPath = entry != null ? entry.getOldPath() : nextPath;
                    nextFileChange = DiffEntry.ChangeType.MODIFY;
                    return revision;
                }
            };
            return StreamSupport.stream(Spliterators.spliteratorUnknownSize(revisionIterator, 0), false);
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * Returns a file, or a folder tree, as it was at the given commit, using LFS smudging where it
     * applies. NonExistentTempFile.INSTANCE is returned when the path is absent. The commit must
     * be a full object id, not a ref name.
     */
    @Override
    public TempFile getFile(Path path, String commit) throws GitException {
        ObjectId commitId = ObjectId.fromString(commit);
        String jGitPath = toJGitPath(path);
        try (TreeWalk treeWalk = new TreeWalk(repo)) {
            try (RevWalk revWalk = new RevWalk(repo)) {
                treeWalk.addTree(revWalk.parseCommit(commitId).getTree());
            }
            TempFolder currentFolder = null;
            TempFile result = NonExistentTempFile.INSTANCE;
            // With post-order traversal, each subtree is also visited once after its children.
            // That visit is flagged by isPostChildren and pops the folder stack.
            treeWalk.setPostOrderTraversal(true);
            Deque<TempFolder> currentFolderStack = new ArrayDeque<>();
            // "." means the whole tree. An empty path prefix then matches every file, and the root
            // folder becomes the result.
            if (ALL_PATH.equals(jGitPath)) {
                jGitPath = "";
                currentFolder = new TempFolder();
                result = currentFolder;
                // the root is never left, so it stays at the bottom of the stack for its children
                currentFolderStack.addLast(currentFolder);
            } else {
                // PathFilter also lets through the folders above the path, so the walk can reach
                // it. Those folders get TempFolders of their own, but only an entry whose path
                // equals jGitPath becomes the result. For example, "src/a.txt" builds a "src"
                // folder and returns the file.
                treeWalk.setFilter(PathFilter.create(jGitPath));
            }
            while (treeWalk.next()) {
                if (treeWalk.isPostChildren()) {
                    currentFolderStack.pollLast();
                    currentFolder = currentFolderStack.peekLast();
                } else {
                    // shortName is the last segment of the path; for example, "src/a.txt" gives
                    // "a.txt".
                    String pathString = Objects.toString(treeWalk.getPathString(), "");
                    String shortName = pathString.substring(pathString.lastIndexOf('/') + 1);
                    if (treeWalk.isSubtree()) {
                        TempFolder newFolder = new TempFolder();
                        if (currentFolder != null) {
                            currentFolder.addFile(shortName, newFolder);
                        }
                        if (pathString.equals(jGitPath)) {
                            result = newFolder;
                        }
                        currentFolder = newFolder;
                        currentFolderStack.addLast(currentFolder);
                        treeWalk.enterSubtree();
                    } else {
                        ObjectId objectId = treeWalk.getObjectId(0);
                        if (pathString.startsWith(jGitPath) && !ObjectId.zeroId().equals(objectId)) {
                            // TemporaryBuffer.LocalFile holds small content in memory and moves to
                            // a temporary file when the content grows large.
                            TemporaryBuffer buffer = new TemporaryBuffer.LocalFile(null);
                            Attribute attribute = treeWalk.getAttributes().get("smudge");
                            ObjectLoader rawLoader = repo.open(objectId);
                            // The smudge attribute tells the LFS factory whether to swap a pointer
                            // blob for its media content. Without it, the raw blob is copied.
                            ObjectLoader lfsLoader = LfsFactory.getInstance().applySmudgeFilter(repo, rawLoader, attribute);
                            lfsLoader.copyTo(buffer);
                            TempFile file = new JGitTempFile(buffer);
                            if (currentFolder != null) {
                                currentFolder.addFile(shortName, file);
                            }
                            if (jGitPath.equals(pathString)) {
                                result = file;
                            }
                        }
                    }
                }
            }

            return result;
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        } catch (IOException e) {
            throw new GitIOException(e);
        }

    }


    /**
     * Writes the tree of the given commit into the index and work tree without moving HEAD or the
     * branch. The differences then show up as changes that can be committed.
     */
    @Override
    public GitRepository revertTo(String commitHash) throws GitException {
        // A clean status is required, so no uncommitted work is overwritten by the checkout.
        if (!status().isClean()) {
            throw new GitWrongRepositoryStateException("Repository not clean");
        }
        if (commitHash == null) {
            throw new GitRefNotFoundException("commitHash is null.");
        }
        try {
            ObjectId id = repo.resolve(commitHash);
            if (id == null) {
                throw new InvalidObjectIdException(commitHash);
            }
            RevCommit commit = repo.parseCommit(id);
            // The index stays locked for the whole checkout and is unlocked in the finally block
            // even when the checkout throws.
            DirCache dc = repo.lockDirCache();// dc is locked
            try {
                DirCacheCheckout checkout = new DirCacheCheckout(repo, dc, commit.getTree());
                // checkout() returns false when some files could not be deleted. Their paths are
                // reported from getToBeDeleted.
                if(!checkout.checkout()) {
                    throw new GitUndeletablePathsException(checkout.getToBeDeleted().stream()
                            .map(Paths::get)
                            .collect(Collectors.toList()));
                }
            } finally {
                dc.unlock();
            }
            return this;
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        } catch (CheckoutConflictException e) {
            throw new GitCheckoutConflictException(e);
        } catch (NoWorkTreeException e) {
            throw new GitNoWorkTreeException(e);
        } catch (IOException e) {
            throw new GitIOException(e);
        } catch (InvalidObjectIdException e) {
            throw new GitRefNotFoundException(e);
        }
    }


    /**
     * Writes a text diff between the trees of two commits to the given stream. It can be limited
     * to one path; a null path or "." covers the whole tree.
     */
    @Override
    public void calculateDiffString(OutputStream outputStream, Path path, String commitBefore, String commitAfter) throws GitException {
        if (commitBefore == null) {
            throw new GitRefNotFoundException("commitBefore is null.");
        }
        if (commitAfter == null) {
            throw new GitRefNotFoundException("commitAfter is null.");
        }

        try {
            // Both refs are resolved first, so an unknown ref gives GitRefNotFoundException rather
            // than a null tree id later on.
            ObjectId id = repo.resolve(commitBefore);
            if (id == null) {
                throw new InvalidObjectIdException(commitBefore);
            }
            id = repo.resolve(commitAfter);
            if (id == null) {
                throw new InvalidObjectIdException(commitAfter);
            }
            // The "^{tree}" suffix peels each revision to its tree; for example, "abc123^{tree}"
            // gives the tree id of commit abc123.
            ObjectId oldTreeId = repo.resolve(commitBefore + "^{tree}");
            ObjectId newTreeId = repo.resolve(commitAfter + "^{tree}");
            CanonicalTreeParser treeParserOld = new CanonicalTreeParser();
            try (ObjectReader reader = repo.newObjectReader()) {
                treeParserOld.reset(reader, oldTreeId);
            }
            CanonicalTreeParser treeParserNew = new CanonicalTreeParser();
            try (ObjectReader reader = repo.newObjectReader()) {
                treeParserNew.reset(reader, newTreeId);
            }
            DiffCommand diff = git.diff().
                    setOldTree(treeParserOld).
                    setNewTree(treeParserNew).
                    setOutputStream(outputStream);
            if (path != null) {
                String jGitPath = toJGitPath(path);
                if (!ALL_PATH.equals(jGitPath)) {
                    diff.setPathFilter(PathFilter.create(jGitPath));
                }
            }
            diff.call();
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        } catch (NoWorkTreeException e) {
            throw new GitNoWorkTreeException(e);
        } catch (IOException e) {
            throw new GitIOException(e);
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (InvalidObjectIdException e) {
            throw new GitRefNotFoundException(e);
        }
    }

    /**
     * Compares the trees of two revisions, file by file across all folders, and pairs deletes with
     * adds into renames.
     */
    @Override
    public FileChanges getChangedFiles(String fromHash, String toHash) throws GitException {
        try (TreeWalk tw = new TreeWalk(repo)) {
            tw.setRecursive(true);
            ObjectId oldTreeId = repo.resolve(fromHash + "^{tree}");
            ObjectId newTreeId = repo.resolve(toHash + "^{tree}");
            // When fromHash does not resolve, the comparison starts from an empty tree, so every
            // file in toHash is reported as added.
            if (oldTreeId != null) {
                tw.addTree(oldTreeId);
            } else {
                tw.addTree(new EmptyTreeIterator());
            }
            if (newTreeId == null) {
                throw new InvalidObjectIdException(toHash);
            } else {
                tw.addTree(newTreeId);
            }
            // The rename detector runs with the repository's rename settings and its default
            // similarity score.
            RenameDetector rd = new RenameDetector(repo);
            rd.addAll(DiffEntry.scan(tw));
            return new FileChangeContainer(rd.compute());
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        } catch (IncorrectObjectTypeException | InvalidObjectIdException | AmbiguousObjectException e) {
            throw new GitRefNotFoundException(e);
        } catch (IOException e) {
            throw new GitIOException(e);
        }
    }

    /**
     * Compares the HEAD tree with the index, which gives the staged changes.
     */
    @Override
    public FileChanges getChangedFilesForIndex() throws GitException {
        try (TreeWalk tw = new TreeWalk(repo)) {
            ObjectId head = repo.resolve("HEAD^{tree}");
            // An unborn branch, with no commit yet, has no HEAD tree and is reported as
            // GitDetachedException.
            if (head == null) {
                throw new GitDetachedException();
            }
            tw.setRecursive(true);
            tw.addTree(head);
            DirCacheIterator indexTree = new DirCacheIterator(repo.readDirCache());
            tw.addTree(indexTree);
            RenameDetector rd = new RenameDetector(repo);
            // A score of 100 accepts only exact content matches as renames. Any edit leaves a
            // separate delete and add.
            rd.setRenameScore(100);
            rd.addAll(DiffEntry.scan(tw));
            return new FileChangeContainer(rd.compute());
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        } catch (IncorrectObjectTypeException | InvalidObjectIdException | AmbiguousObjectException e) {
            throw new GitRefNotFoundException(e);
        } catch (IOException e) {
            throw new GitIOException(e);
        }
    }


    @Override
    public GitRepository resetHard(String ref) throws GitException {
        try {
            // Moves the current branch to ref and overwrites the index and work tree to match it,
            // discarding uncommitted changes to tracked files.
            git.reset().setMode(ResetCommand.ResetType.HARD).setRef(ref).call();
            return this;
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        }
    }

    @Override
    public void close() {
        git.close();
    }

    /**
     * Read once at construction. When it is false, lfsTrack and smudge do nothing.
     */
    final boolean lfsEnabled;

    final private Path workTreePath;

    /**
     * An identity token handed to every MergeConflict this instance creates. verifySecret checks
     * it when a conflict comes back to pull(MergeConflict) or mergePull.
     */
    private final Object secret = new Object();

    protected final Git git;
    protected final Repository repo;

    protected final LocalGitUser user;

    /**
     * Used for transport authentication. It is cleared whenever a JWT supplier is set.
     */
    protected JGitCredentials credentials;

    /**
     * Called for each remote command to authenticate. It is cleared whenever credentials are set.
     */
    protected Supplier<String> jwtToken;

    AbstractJGitRepository(Git git, LocalGitUser user) {
        this.git = git;
        this.user = user;
        repo = git.getRepository();
        // Absolute and normalized, so startsWith in normalizePath compares like with like.
        // getWorkTree throws NoWorkTreeException for a bare repository.
        workTreePath = repo.getWorkTree().toPath()
                .toAbsolutePath().normalize();
        lfsEnabled = LFSTools.isLfsEnabled(repo);
        // Reads filter.lfs.sizeThreshold from the repository config and falls back to the static
        // default.
        lfsSizeThreshold = git.getRepository()
                .getConfig()
                .getInt("filter", "lfs", "sizeThreshold", defaultLfsSizeThreshold);
    }

    /**
     * Removes the given paths through RmCommand. With onlyInIndex true the command runs as cached
     * and the files stay on disk; with false they are deleted too.
     */
    private GitRepository rm(Iterable<Path> toRemove, boolean onlyInIndex) throws GitException {
        try {
            RmCommand removeCommand = git.rm();
            List<String> toRemovePaths = toJGitPaths(toRemove);
            toRemovePaths.forEach(removeCommand::addFilepattern);
            // skip the call when there is nothing to remove
            if (!toRemovePaths.isEmpty()) {
                if(lfsUntrack(toRemovePaths)) {
                    // A single Path is passed as the Iterable here, and makeIterable wraps it. The
                    // call re-enters synchronized add on the same monitor, which Java allows.
                    add(Paths.get(".gitattributes"));
                }
                removeCommand.setCached(onlyInIndex).call();
            }
            return this;
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        }
    }

    /**
     * Path itself implements Iterable<Path> over its name elements. Without the wrapping,
     * "a/b.txt" would be iterated as "a" and "b.txt".
     */
    private Iterable<Path> makeIterable(Iterable<Path> paths) {
        if (paths == null) {
            return Collections.emptyList();
        } else if (paths instanceof Path) {
            return Collections.singletonList((Path) paths);
        } else {
            return paths;
        }
    }

    /**
     * The pattern that JGit commands treat as the whole work tree.
     */
    private static final String ALL_PATH = ".";

    /**
     * Converts a caller path to the relative, slash-separated form JGit expects. For example, with
     * work tree "/repo", "src/Main.java" gives "src/Main.java", and the work tree itself gives
     * ".".
     */
    private String toJGitPath(Path path) {
        if (path == null) {
            return null;
        }
        Path normalizedPath = normalizePath(path);

        // Equal name counts can only mean the work tree itself, because normalizePath has already
        // guaranteed the path starts with it.
        if (normalizedPath.getNameCount() == getPath().getNameCount()) {
            return ALL_PATH;
        }
        // On Windows the separator is a backslash, and JGit needs forward slashes.
        return getPath().relativize(normalizedPath).toString().replace(File.separatorChar, '/');
    }

    private Path normalizePath(Path path) {
        if (path == null) {
            return null;
        }
        // A relative path is resolved against the work tree, and an absolute path replaces it.
        // normalize then removes "." and ".." segments, so "a/../b" becomes "<work tree>/b" and
        // "../x" ends up outside.
        Path normalizedPath = getPath().resolve(path).toAbsolutePath().normalize();
        if (!normalizedPath.startsWith(getPath())) {
            // The check is on the normalized path alone; symbolic links are not resolved.
            throw new IllegalArgumentException("Path does not belong to this repository.");
        }
        return normalizedPath;
    }

    /**
     * A null argument gives an empty list, and null elements are skipped.
     */
    private List<String> toJGitPaths(Iterable<Path> filePaths) {
        List<String> jgitPaths = new ArrayList<>();
        for (Path filePath : makeIterable(filePaths)) {
            if (filePath != null) {
                jgitPaths.add(toJGitPath(filePath));
            }
        }
        return jgitPaths;
    }


    @Override
    public void setCredentials(GitCredentials credentials) {
        // The cast throws ClassCastException for any GitCredentials that is not a JGitCredentials.
        this.credentials = (JGitCredentials) credentials;
        this.jwtToken = null;
    }

    @Override
    public void setCredentials(String username, char[] password) {
        this.credentials = new JGitCredentials(username, password);
        this.jwtToken = null;
    }

    /**
     * Switches authentication to the token and clears the credentials. getJwtToken is registered
     * as a method reference, so a token supplier set later is still picked up by this
     * registration.
     */
    @Override
    public void setJwtToken(Supplier<String> jwtToken) {
        this.jwtToken = jwtToken;
        this.credentials = null;
        // register the token for http transports to the configured LFS url
        HttpTransportAuth.INSTANCE.registerAuth(git.getRepository().getConfig().getString("lfs", null, "url"), this::getJwtToken);
    }

    /**
     * Returns the local LFS media file for a pointer file, downloading it when it is not cached
     * yet. Anything else comes back unchanged, including when LFS is off, for null, for a missing
     * file, a directory or a file over 200 bytes.
     */
    Path smudge(Path file) throws IOException, GitException {
        if (!lfsEnabled || file == null || !Files.exists(file) || Files.isDirectory(file) || Files.size(file) > 200) {
            return file;
        }
        LfsPointer pointer = getPointer(file);
        if (pointer != null) {
            Lfs lfs = new Lfs(repo);
            Path mediaFile = lfs.getMediaFile(pointer.getOid());
            if (!Files.exists(mediaFile)) {
                try {
                    SmudgeFilter.downloadLfsResource(lfs, repo, pointer);
                } catch (IOException io) {
                    // A failed download is reported as a transport error, not as plain I/O.
                    throw new GitTransportException(io);
                }
            }
            return mediaFile;
        }
        return file;
    }

    LfsPointer getPointer(Path file) throws IOException {
        // Relative paths are resolved against the work tree, and absolute paths are used as given.
        // The whole file is read into memory, which is why callers first limit the file size.
        return LfsPointer.parseLfsPointer(new ByteArrayInputStream(Files.readAllBytes(getPath().resolve(file))));
    }

    /**
     * Merges HEAD with the remote tip of the branch's merge ref in memory, without touching the
     * index or work tree. It returns the unmerged paths as a MergeConflict tied to this instance.
     */
    private MergeConflict collectMergeConflicts() throws GitException {
        try {
            LsRemoteCommand lsRemoteCommand = git.lsRemote();
            lsRemoteCommand.setCredentialsProvider(GitTools.getCredentialsProvider(credentials));
            lsRemoteCommand.setTransportConfigCallback(GitTools.getTransportConfigCallback(jwtToken));

            // Their side is the object id of the remote branch that this branch merges from. Our
            // side is HEAD.
            ObjectId newBase = lsRemoteCommand.callAsMap().get(new BranchConfig(repo.getConfig(), shortBranchName()).getMerge()).getObjectId();

            // The first commit of the log is the HEAD commit, which becomes "our" side of the
            // conflict.
            ObjectId localChanges = git.log().call().iterator().next();

            // perform merge in core
            StrategySimpleTrackingTwoWayInCore.TrackingInCoreMerger merger = new StrategySimpleTrackingTwoWayInCore(null, StrategySimpleTrackingTwoWayInCore.REBASE_STRATEGY_REMOTE_HEAD)
                    .newMerger(repo, true);
            // The merger was created in core mode, so only the merge result is computed and
            // nothing is written to the work tree.
            merger.merge(newBase, localChanges);

            // Lets ResolvableMergeConflict turn caller paths into the relative form used as
            // conflict keys.
            UnaryOperator<Path> normalize = p -> p != null ? Paths.get(toJGitPath(p)) : null;

            // JGit reports the unmerged paths as relative, slash-separated strings, which become
            // relative Paths here.
            List<Path> conflicts = merger.getUnmergedPaths().stream().map(filePath -> (Paths.get(filePath))).collect(Collectors.toList());

            // The conflict records our id and their id. pull(MergeConflict) and mergePull later
            // compare our id with HEAD and use their id as the merge or rebase target.
            return new ResolvableMergeConflict(localChanges.getName(), newBase.getName(), conflicts, secret, normalize);
        } catch (GitAPIException e) {
            throw GitTools.convertException(e);
        } catch (JGitInternalException e) {
            throw GitTools.convertException(e);
        } catch (IOException e) {
            throw new GitIOException(e);
        }

    }

    /**
     * Returns null when no token supplier is set.
     */
    private String getJwtToken() {
        return jwtToken != null ? jwtToken.get() : null;
    }

    /**
     * A raw space would end the pattern in a .gitattributes line, so each space becomes a bracket
     * pattern. For example, "my file.bin" becomes "my[\s|[:blank:]]file.bin filter=lfs diff=lfs
     * merge=lfs -text".
     */
    static private final UnaryOperator<String> TO_GIT_ATTRIBUTES_ENTRY = s ->
            s.replace(" ", "[\\s|[:blank:]]") + " filter=lfs diff=lfs merge=lfs -text";


    /**
     * Returns the same Git instance that close() closes, so callers should not use it after
     * closing.
     */
    @Override
    public Git get() {
        return git;
    }
}

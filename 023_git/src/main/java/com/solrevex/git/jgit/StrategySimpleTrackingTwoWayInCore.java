package com.solrevex.git.jgit;

import com.solrevex.git.MergeSolution;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.StringJoiner;
import java.util.function.Function;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.errors.UnmergedPathException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.Merger;
import org.eclipse.jgit.merge.ResolveMerger;
import org.eclipse.jgit.merge.ThreeWayMergeStrategy;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.NameConflictTreeWalk;

/**
 * A simple two way in core merge strategy improved by a remote head tracking strategy and a user resolver callback.
 *
 * @see TrackingInCoreMerger
 */
class StrategySimpleTrackingTwoWayInCore extends ThreeWayMergeStrategy {

	/**
	 * Shared instance with no conflict resolver, so every conflicting file path stays unmerged,
	 * and with our tree taken from source index 0.
	 */
	public static final StrategySimpleTrackingTwoWayInCore TRACKING_ONLY = new StrategySimpleTrackingTwoWayInCore();
	/**
	 * These values are passed as ourSourceIndex: 0 takes our tree from the first source tree, 1
	 * takes it from the second.
	 */
	public static final int REBASE_STRATEGY_DEFAULT = 0;
	public static final int REBASE_STRATEGY_REMOTE_HEAD = 1;

	/**
	 * Index stage numbers as git uses them: 0 for a resolved entry, 1 to 3 for base, ours and
	 * theirs of a conflict.
	 */
	private static final int STAGE_MERGED = 0;
	private static final int STAGE_BASE = 1;
	private static final int STAGE_OUR = 2;
	private static final int STAGE_THEIR = 3;
	private final Function<String, MergeSolution> conflictResolver;
	private final int ourSourceIndex;

	/**
	 * Creates a new tracking two way merge strategy without a conflict resolver.
	 */
	StrategySimpleTrackingTwoWayInCore() {
		this(null);
	}

	/**
	 * Creates a new tracking two way merge strategy.
	 *
	 * @param conflictResolver the call back for manual conflict resolving
	 */
	StrategySimpleTrackingTwoWayInCore(Function<String, MergeSolution> conflictResolver) {
		this(conflictResolver, REBASE_STRATEGY_DEFAULT);
	}

	/**
	 * Creates a new tracking two way merge strategy.
	 *
	 * @param conflictResolver the call back for manual conflict resolving
	 * @param ourSourceIndex the index of our tree in the source trees
	 */
	StrategySimpleTrackingTwoWayInCore(Function<String, MergeSolution> conflictResolver, int ourSourceIndex) {
		this.ourSourceIndex = ourSourceIndex;
		if (conflictResolver == null) {
			// A resolver that always answers null lets mergeImpl call apply without a null check;
			// every conflict then stays unmerged.
			this.conflictResolver = (path) -> null;
		} else {
			this.conflictResolver = conflictResolver;
		}
	}

	@Override
	public String getName() {
		return "simple-tracking-two-way-in-core";
	}

	@Override
	public TrackingInCoreMerger newMerger(Repository db) {
		return new TrackingInCoreMerger(db);
	}


	@Override
	public TrackingInCoreMerger newMerger(Repository db, boolean inCore) {
		// The inCore flag is ignored; this merger always uses an in-memory index.
		return newMerger(db);
	}

	public Merger newMerger(ObjectInserter inserter, Config config) {
		return new TrackingInCoreMerger(inserter, config);
	}


	/**
	 * Simple merger that basically ignores the existence of a remote ref and merges what is left like a two way merger.
	 *
	 * @see ResolveMerger
	 */
	protected class TrackingInCoreMerger extends ResolveMerger {

		TrackingInCoreMerger(Repository local) {
			super(local);
			// The tree walk and index are replaced by a name-conflict aware walk and an in-memory
			// index, so no working tree or on-disk index is used.
			tw = new NameConflictTreeWalk(local, reader);
			dircache = DirCache.newInCore();
		}

		TrackingInCoreMerger(ObjectInserter inserter, Config config) {
			super(inserter, config);
			// No repository is available here, only the inserter and config.
			tw = new NameConflictTreeWalk(null, reader);
			dircache = DirCache.newInCore();
		}


		@Override
		protected boolean mergeImpl() throws IOException {
			// The order of addTree calls fixes the indices that getRawMode and idEqual use below.
			int baseIndex = tw.addTree(mergeBase());
			int ourIndex = tw.addTree(sourceTrees[ourSourceIndex]);
			// Assumes exactly two source trees: index 0 gives theirs at 1, and index 1 gives
			// theirs at 0.
			int theirIndex = tw.addTree(sourceTrees[(ourSourceIndex + 1) % 2]);

			builder = dircache.builder();

			while (tw.next()) {
				final int ourMode = tw.getRawMode(ourIndex);
				final int theirMode = tw.getRawMode(theirIndex);
				// Trees never match in these shortcut checks, so equal subtrees are entered and
				// their entries added one by one.
				final boolean ourNotTree = !FileMode.TREE.equals(ourMode);

				// equal so for each step only one mode (hashes of the tree are equal as well)
				if (ourMode == theirMode && tw.idEqual(theirIndex, ourIndex) && ourNotTree) {
					// hash and modes equal so add ours
					add(ourIndex, STAGE_MERGED);
				} else {

					final int baseMode = tw.getRawMode(baseIndex);
					final boolean theirNotTree = !FileMode.TREE.equals(theirMode);

					// base matches
					if (baseMode == theirMode && tw.idEqual(baseIndex, theirIndex) && theirNotTree) {
						// their ref has not been changed keep the local then
						add(ourIndex, STAGE_MERGED);
					} else if (baseMode == ourMode && tw.idEqual(baseIndex, ourIndex) && ourNotTree) {
						// base matches our ref and hashes not equal so pick the remote
						// ours did not change
						add(theirIndex, STAGE_MERGED);
					} else {
						// ours and theirs differs as well as the base does
						final boolean baseIsFile = !FileMode.MISSING.equals(baseMode) && !FileMode.TREE.equals(baseMode);
						final boolean oursIsFile = !FileMode.MISSING.equals(ourMode) && ourNotTree;
						final boolean theirsIsFile = !FileMode.MISSING.equals(theirMode) && theirNotTree;
						// file is in at least one version (conflicting)
						if (baseIsFile || oursIsFile || theirsIsFile) {
							final String currentPath = tw.getPathString();
							final MergeSolution solution = conflictResolver.apply(currentPath);
							// in case of git attributes we need to do a manual merge
							if (".gitattributes".equals(currentPath) && oursIsFile && theirsIsFile) {
								mergeGitAttributes(ourIndex, theirIndex);
							} else if (solution != null) {
								// solution available solve it
								add(solution.isUseOurs() ? ourIndex : theirIndex, STAGE_MERGED);
							} else {
								// keep the conflicting stage and mark the path as unmerged
								if (oursIsFile) {
									// Only one stage is recorded per conflicting path, chosen in
									// the order ours, theirs, base.
									add(ourIndex, STAGE_OUR);
								} else if (theirsIsFile) {
									add(theirIndex, STAGE_THEIR);
								} else if (baseIsFile) {
									add(baseIndex, STAGE_BASE);
								}
								// Any recorded path makes mergeImpl return false without writing a
								// tree.
								unmergedPaths.add(currentPath);
							}
						} else if (tw.isSubtree()) {
							// there is nothing to add for directories
							// we just need to enter the sub tree and check it
							tw.enterSubtree();
						}
					}
				}
			}


			// The builder must be finished before writeTree sees its entries.
			builder.finish();
			builder = null;

			if (!unmergedPaths.isEmpty()) {
				// sort the unmergedPaths from deep paths to top level
				unmergedPaths.sort(Comparator.comparing(String::length).reversed());
				return false;
			}

			try {
				final ObjectInserter odi = getObjectInserter();
				resultTree = dircache.writeTree(odi);
				odi.flush();
				return true;
			} catch (UnmergedPathException upe) {
				// writeTree refuses entries that are not at stage 0; the merge then counts as
				// failed.
				resultTree = null;
				return false;
			}
		}

		private void add(int treeIndex, int stage) throws IOException {
			AbstractTreeIterator treeIterator = tw.getTree(treeIndex, AbstractTreeIterator.class);
			// A null iterator means that tree has no entry at this path, so nothing is added and
			// the path ends up absent from the result.
			if (treeIterator == null) {
				return;
			}
			// in case of a directory add does not work
			if (FileMode.TREE.equals(tw.getRawMode(treeIndex))) {
				// addTree copies every entry below the directory at the given stage.
				builder.addTree(tw.getRawPath(), stage, reader, tw.getObjectId(treeIndex));
			} else {
				final DirCacheEntry e = new DirCacheEntry(tw.getRawPath(), stage);
				e.setObjectIdFromRaw(treeIterator.idBuffer(), treeIterator.idOffset());
				e.setFileMode(tw.getFileMode(treeIndex));
				builder.add(e);
			}
		}


		// keeps their git attributes and appends new local lines containing filter=lfs
		private void mergeGitAttributes(int ourIndex, int theirIndex) throws IOException {
			// Holds every line already seen, so a local line is appended at most once and never
			// when it already appears in their file.
			final LinkedHashSet<String> lines = new LinkedHashSet<>();

			final AbstractTreeIterator theirTree = tw.getTree(theirIndex, AbstractTreeIterator.class);
			final StringJoiner joiner = new StringJoiner("\n");
			try (BufferedReader theirReader = new BufferedReader(new InputStreamReader(reader.open(theirTree.getEntryObjectId(), Constants.OBJ_BLOB).openStream(),
					StandardCharsets.UTF_8))) {
				while (theirReader.ready()) {
					final String line = theirReader.readLine();
					lines.add(line);
					joiner.add(line);
				}
			}
			final AbstractTreeIterator ourTree = tw.getTree(ourIndex, AbstractTreeIterator.class);
			boolean newLocalRule = false;
			try (BufferedReader ourReader = new BufferedReader(new InputStreamReader(reader.open(ourTree.getEntryObjectId(), Constants.OBJ_BLOB).openStream(),
					StandardCharsets.UTF_8))) {
				while (ourReader.ready()) {
					final String line = ourReader.readLine();
					// line not yet added to the set
					if (lines.add(line)) {
						// only append lfs filters
						if (line.contains("filter=lfs")) {
							newLocalRule = true;
							joiner.add(line);
						}
					}
				}
			}

			if (newLocalRule) {
				final DirCacheEntry resolved = new DirCacheEntry(tw.getRawPath(), STAGE_MERGED);
				// Lines are joined with "\n" and no trailing newline.
				final byte[] file = joiner.toString().getBytes(StandardCharsets.UTF_8);
				resolved.setObjectId(getObjectInserter().insert(Constants.OBJ_BLOB, file.length, new ByteArrayInputStream(file)));
				// The merged file keeps the file mode of their entry.
				resolved.setFileMode(tw.getFileMode(theirIndex));
				builder.add(resolved);

			} else {
				// Without a new local lfs line their file is kept unchanged.
				add(theirIndex, STAGE_MERGED);
			}
		}

	}
}

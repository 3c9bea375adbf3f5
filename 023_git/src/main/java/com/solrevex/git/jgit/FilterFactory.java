package com.solrevex.git.jgit;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.jgit.attributes.FilterCommand;
import org.eclipse.jgit.attributes.FilterCommandFactory;
import org.eclipse.jgit.lfs.CleanFilter;
import org.eclipse.jgit.lfs.LfsPointer;
import org.eclipse.jgit.lfs.SmudgeFilter;
import org.eclipse.jgit.lib.Repository;

/**
 * Factory for git filter commands, in particular for the "clean" and "smudge" filters.
 * Both are replaced by lighter variants if a light repository is used.
 *
 */
enum FilterFactory {
	/**
	 * With no constants this enum cannot be instantiated, so it serves only as a holder for static
	 * methods.
	 */
	;

	/**
	 * Used both as the copy chunk size and as the mark limit in onDemandClean, which must cover
	 * the 201-byte peek.
	 */
	static final int BUFFER_SIZE = 8192;

	/**
	 * A filter that passes the input through unchanged; used to keep LFS files during smudge/clean operations if a repo is light.
	 */
	private static class KeepFileFilter extends FilterCommand {

		/**
		 * Copying stops once the running byte total reaches this limit.
		 */
		private static final int READ_LIMIT = 2147467263;


		KeepFileFilter(final Repository rep, final InputStream in, final OutputStream out) {
			super(in, out);
		}

		/**
		 * JGit calls run repeatedly until it returns -1. The first call copies everything and
		 * returns the byte count; the next call sees end of input at once, closes both streams and
		 * returns -1.
		 */
		@Override
		public int run() throws IOException {
			try {
				int read = 0;
				int length;
				final byte[] buf = new byte[BUFFER_SIZE];
				while ((length = in.read(buf)) != -1) {
					read += length;
					// Writes only while the total stays below READ_LIMIT; the read that reaches
					// the limit ends the loop without being written.
					if (read < READ_LIMIT){
						out.write(buf, 0, length);
					} else {
						break;
					}
				}
				// return the number of read bytes unless file was empty
				if (read == 0) {
					closeStreams();
					return length;
				} else {
					return read;
				}
			} catch (IOException e) {
				// Closes both streams on failure so that neither is left open.
				closeStreams();
				throw e;
			}
		}

		private void closeStreams() throws IOException {
			// The finally block closes out even if closing in throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Returns a filter that keeps the content if the repo is light, otherwise the smudge filter.
	 *
	 * @param rep
	 * 		The repository to create the filter for
	 * @param in
	 * 		The input stream to read from
	 * @param out
	 * 		The output stream to write to
	 * @return the smudge filter for regular repositories, otherwise a filter that keeps the content
	 * @throws IOException
	 *      if an IO error occurred
	 */
	public static FilterCommand createSmudgeFilter(final Repository rep, final InputStream in, final OutputStream out) throws IOException {
		// In light repositories the blob content is checked out unchanged instead of being
		// smudged.
		return createFilter(SmudgeFilter.FACTORY, KeepFileFilter::new, rep, in, out);
	}

	/**
	 * Returns an on-demand clean filter if the repo is light, otherwise the clean filter.
	 *
	 * @param rep
	 * 		The repository to create the filter for
	 * @param in
	 * 		The input stream to read from
	 * @param out
	 * 		The output stream to write to
	 * @return the clean filter for regular repositories, otherwise an on-demand clean filter
	 * @throws IOException
	 *      if an IO error occurred
	 */
	public static FilterCommand createCleanFilter(final Repository rep, final InputStream in, final OutputStream out) throws IOException {
		// In light repositories content goes through onDemandClean, so existing pointers are not
		// wrapped in pointers again.
		return createFilter(CleanFilter.FACTORY, FilterFactory::onDemandClean, rep, in, out);
	}

	/**
	 * Avoids creating unnecessary pointer for files that are already pointers (i.e. LFS references of files)
	 * @param rep
	 * 		The repository to create the filter for
	 * @param in
	 * 		The input stream to read from
	 * @param out
	 * 		The output stream to write to
	 * @return a filter that keeps the content if it already is an LFS pointer, otherwise the clean filter
	 * @throws IOException
	 *      if an IO error occurred
	 */
	private static FilterCommand onDemandClean(final Repository rep, InputStream in, final OutputStream out) throws IOException {
		in = new BufferedInputStream(in, BUFFER_SIZE);
		// Mark and reset let the bytes peeked here be read again by whichever filter is returned.
		in.mark(BUFFER_SIZE);
		// One byte more than the 200 accepted, so any longer input reads 201 bytes and is not
		// treated as a pointer.
		final byte[] buffer = new byte[201];
		final int lfsPointerLength = in.read(buffer);
		in.reset();

		// Content that already parses as an LFS pointer is kept as it is rather than cleaned into
		// a pointer to itself.
		if (lfsPointerLength <= 200 && LfsPointer.parseLfsPointer(new ByteArrayInputStream(buffer, 0, lfsPointerLength)) != null){
				return new KeepFileFilter(rep, in, out);
		} else{
			return CleanFilter.FACTORY.create(rep, in, out);
		}
	}

	/**
	 * Creates a filter using either the regular or the light factory, depending on the repository.
	 *
	 * @param regularFactory
	 * 		the factory to use via {@link FilterCommandFactory#create(Repository, InputStream, OutputStream)} if the repository is not light
	 * @param lightFactory
	 * 		the factory to use via {@link FilterCommandFactory#create(Repository, InputStream, OutputStream)} if the repository is light
	 * @param rep
	 * 		the repository to create the filter with
	 * @param in
	 * 		the input of the filter
	 * @param out
	 * 		the output of the filter
	 * @return the created filter
	 * @throws IOException
	 *      if an IO error occurred
	 */
	private static FilterCommand createFilter(final FilterCommandFactory regularFactory, final FilterCommandFactory lightFactory, final Repository rep,
											  final InputStream in, final OutputStream out) throws IOException {
		// The repository is checked on every call, so each filter is chosen for the repository it
		// is created for.
		return (LFSTools.isLightRepository(rep) ? lightFactory : regularFactory).create(rep, in, out);
	}
}

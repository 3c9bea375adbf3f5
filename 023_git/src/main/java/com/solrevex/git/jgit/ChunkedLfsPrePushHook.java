/*
 * Uploads the LFS objects of a push in batches. setRefs stores the pushed ref updates; call then
 * walks the objects reachable from their new commits but not from the remote tracking refs,
 * collects the LFS pointers among the small blobs, and uploads them in slices of CHUNK_SIZE. Each
 * slice is one batch POST to the LFS endpoint, followed by a PUT of the local media file for each
 * object the server asks for. setRefs must run before call, because the walk reads the stored
 * updates.
 */
package com.solrevex.git.jgit;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jgit.api.errors.AbortedByHookException;
import org.eclipse.jgit.lfs.Lfs;
import org.eclipse.jgit.lfs.LfsPointer;
import org.eclipse.jgit.lfs.LfsPrePushHook;
import org.eclipse.jgit.lfs.Protocol;
import org.eclipse.jgit.lfs.internal.LfsConnectionFactory;
import org.eclipse.jgit.lfs.lib.LongObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.ObjectWalk;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.http.HttpConnection;
import org.eclipse.jgit.util.HttpSupport;

/**
 * LFS pre-push hook that uploads the LFS objects of the pushed commits in batches of {@link #CHUNK_SIZE}, so that
 * no batch request exceeds what an LFS server accepts at once.
 */
class ChunkedLfsPrePushHook extends LfsPrePushHook {

	/** Objects announced to the LFS server in one batch request. */
	static final int CHUNK_SIZE = 100;

	/**
	 * Ref updates of the push as given to setRefs; null until then.
	 */
	private Collection<RemoteRefUpdate> refs;

	ChunkedLfsPrePushHook(Repository repo, PrintStream outputStream) {
		super(repo, outputStream);
	}

	ChunkedLfsPrePushHook(Repository repo, PrintStream outputStream, PrintStream errorStream) {
		super(repo, outputStream, errorStream);
	}

	@Override
	public void setRefs(Collection<RemoteRefUpdate> toRefs) {
		super.setRefs(toRefs);
		this.refs = toRefs;
	}

	@Override
	public String call() throws IOException, AbortedByHookException {
		// With 250 pointers the loop uploads slices [0,100), [100,200) and [200,250); with none it
		// uploads nothing and returns at once.
		List<LfsPointer> toPush = findObjectsToPush();
		for (int start = 0; start < toPush.size(); start += CHUNK_SIZE) {
			upload(toPush.subList(start, Math.min(start + CHUNK_SIZE, toPush.size())));
		}
		return "";
	}

	/**
	 * @return the LFS pointers in the pushed commits that the remote tracking refs do not reach yet
	 */
	private List<LfsPointer> findObjectsToPush() throws IOException {
		TreeSet<LfsPointer> pointers = new TreeSet<>();
		try (ObjectWalk walk = new ObjectWalk(getRepository())) {
			// Without a remote name, the tracking refs under refs/remotes/origin/ are taken as
			// already on the server.
			String remote = Constants.R_REMOTES + (getRemoteName() == null ? Constants.DEFAULT_REMOTE_NAME : getRemoteName());
			for (Ref ref : getRepository().getRefDatabase().getRefsByPrefix(remote)) {
				// When the ref has a peeled id, the object it points at is marked instead of the
				// tag itself.
				ObjectId id = ref.getPeeledObjectId() != null ? ref.getPeeledObjectId() : ref.getObjectId();
				RevObject known = id == null ? null : walk.parseAny(id);
				if (known != null && (known.getType() == Constants.OBJ_COMMIT || known.getType() == Constants.OBJ_TAG)) {
					walk.markUninteresting(known);
				}
			}
			for (RemoteRefUpdate update : refs) {
				// A deleted ref sends no objects, so it adds no starting point to the walk.
				if (!update.isDelete()) {
					walk.markStart(walk.parseCommit(update.getNewObjectId()));
				}
			}
			// ObjectWalk hands out trees and blobs through nextObject only after its commits have
			// been consumed here.
			while (walk.next() != null) {
				// walk the commits so that nextObject visits their trees and blobs
			}
			ObjectReader reader = walk.getObjectReader();
			RevObject object;
			while ((object = walk.nextObject()) != null) {
				// Only a blob smaller than LfsPointer.SIZE_THRESHOLD can be a pointer file, so
				// larger ones are never read; parseLfsPointer gives null for a blob that is not a
				// pointer.
				if (object.getType() == Constants.OBJ_BLOB && reader.getObjectSize(object, Constants.OBJ_BLOB) < LfsPointer.SIZE_THRESHOLD) {
					try (InputStream in = reader.open(object, Constants.OBJ_BLOB).openStream()) {
						LfsPointer pointer = LfsPointer.parseLfsPointer(in);
						if (pointer != null) {
							pointers.add(pointer);
						}
					}
				}
			}
		}
		// The TreeSet drops a pointer met in several commits and gives the slices a stable order.
		return new ArrayList<>(pointers);
	}

	/**
	 * Announces the objects in one batch request and uploads those the server asks for.
	 */
	private void upload(List<LfsPointer> chunk) throws IOException {
		HttpConnection api = LfsConnectionFactory.getLfsConnection(getRepository(), HttpSupport.METHOD_POST, Protocol.OPERATION_UPLOAD);
		try (OutputStream out = api.getOutputStream()) {
			out.write(Protocol.gson().toJson(LfsConnectionFactory.toRequest(Protocol.OPERATION_UPLOAD, chunk.toArray(new LfsPointer[0]))).getBytes(UTF_8));
		}
		// Any answer but 200 throws before the body is parsed, which stops this slice and all
		// later ones.
		checkResponse(api);
		Protocol.Response response;
		try (Reader reader = new InputStreamReader(api.getInputStream(), UTF_8)) {
			response = Protocol.gson().fromJson(reader, Protocol.Response.class);
		}
		Lfs lfs = new Lfs(getRepository());
		for (Protocol.ObjectInfo info : response.objects) {
			Protocol.Action action = info.actions == null ? null : info.actions.get(Protocol.OPERATION_UPLOAD);
			if (action == null || action.href == null) {
				// the server has this object already
				continue;
			}
			HttpConnection content = LfsConnectionFactory.getLfsContentConnection(getRepository(), action, HttpSupport.METHOD_PUT);
			content.setDoOutput(true);
			try (OutputStream out = content.getOutputStream()) {
				// The content comes from the local LFS media store under the object id the server
				// sent back, so it must already be stored there.
				Files.copy(lfs.getMediaFile(LongObjectId.fromString(info.oid)), out);
			}
			checkResponse(content);
		}
	}

	private static void checkResponse(HttpConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code != HttpConnection.HTTP_OK) {
			throw new IOException("LFS server " + connection.getURL() + " answered " + code);
		}
	}
}

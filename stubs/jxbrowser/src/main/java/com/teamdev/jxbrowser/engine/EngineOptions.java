/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: the
 * options an engine is made with. The licence key is the library's own: it is kept and nothing
 * asks for it. As no Chromium is started, its switches, its folder and its traffic setting have no
 * effect.
 */
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;

public final class EngineOptions {

	private final RenderingMode renderingMode;
	private final Path userDataDir;
	private final String licenseKey;
	private final int remoteDebuggingPort;

	private EngineOptions(Builder builder) {
		renderingMode = builder.renderingMode;
		userDataDir = builder.userDataDir;
		licenseKey = builder.licenseKey;
		remoteDebuggingPort = builder.remoteDebuggingPort;
	}

	public static Builder newBuilder(RenderingMode renderingMode) {
		return new Builder(renderingMode);
	}

	public RenderingMode renderingMode() {
		return renderingMode;
	}

	/** The engine's user-data folder, or null where none was set. */
	public Path userDataDir() {
		return userDataDir;
	}

	public String licenseKey() {
		return licenseKey;
	}

	/** The remote-debugging port, or 0 where none was opened. */
	public int remoteDebuggingPort() {
		return remoteDebuggingPort;
	}

	public static final class Builder {

		private final RenderingMode renderingMode;
		private Path userDataDir;
		private String licenseKey;
		private int remoteDebuggingPort;

		private Builder(RenderingMode renderingMode) {
			this.renderingMode = renderingMode;
		}

		public Builder userDataDir(Path userDataDir) {
			this.userDataDir = userDataDir;
			return this;
		}

		public Builder licenseKey(String licenseKey) {
			this.licenseKey = licenseKey;
			return this;
		}

		public Builder remoteDebuggingPort(int remoteDebuggingPort) {
			this.remoteDebuggingPort = remoteDebuggingPort;
			return this;
		}

		public Builder addSwitch(String chromiumSwitch) {
			return this;
		}

		public Builder chromiumDir(Path chromiumDir) {
			return this;
		}

		public Builder disableChromiumTraffic() {
			return this;
		}

		public EngineOptions build() {
			return new EngineOptions(this);
		}
	}
}

/*
 * Starts one of the replacements on 127.0.0.1 until the process ends:
 *   salesforce PORT FILE        (users and objects, see SalesforceServer)
 *   dropbox PORT FOLDER[,TOKEN[,NAME]]  (the account's files; token and name default to "local-token", "Local User")
 *   webhook PORT FOLDER         (keeps what it is sent in FOLDER/received.jsonl)
 *   twitter PORT FILE           (users, see TwitterServer)
 */
package com.solrevex.cloudservices;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class CloudServices {

	private CloudServices() {}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[1]);
		String[] data = args[2].split(",");
		Path path = Paths.get(data[0]);
		switch (args[0]) {
			case "salesforce":
				System.out.println("Salesforce login URL: " + new SalesforceServer(port, path).getLoginUrl());
				break;
			case "dropbox":
				new DropboxServer(port, path, data.length > 1 ? data[1] : "local-token", data.length > 2 ? data[2] : "Local User");
				System.out.println("Dropbox API host: 127.0.0.1:" + port);
				break;
			case "webhook":
				System.out.println("Web hook: https://127.0.0.1:" + new WebhookServer(port, path).getPort() + "/hooks/");
				break;
			case "twitter":
				System.out.println("Twitter base URL: " + new TwitterServer(port, path).getBaseUrl());
				break;
			default:
				throw new IllegalArgumentException("Unknown service " + args[0]);
		}
		Thread.currentThread().join();
	}
}

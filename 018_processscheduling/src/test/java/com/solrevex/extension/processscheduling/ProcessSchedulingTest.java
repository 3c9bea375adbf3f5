/*
 * Checks that a process stored on a server can be run at once or scheduled, and reads back the job
 * the server recorded for each call. A team server is started once for the whole class, and the
 * process /p is stored on it under the alias Server. Each test then runs or schedules that process
 * through the run-now action, the schedule dialog or the process scheduler. The helper job looks
 * the job up by the id in the response and checks its first execution before the test checks
 * queue, location, cron, macros, inputs or outputs. Every test shares the same server, so jobs
 * pile up on one schedule; the older-server test starts a second server of its own and stops it in
 * a finally block.
 */
package com.solrevex.extension.processscheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.ProcessContext;
import com.solrevex.extension.processscheduling.gui.properties.celleditors.value.ProcessExecutionQueueCellEditor;
import com.solrevex.extension.processscheduling.operator.scheduling.ScheduleProcessOperator;
import com.solrevex.extension.processscheduling.parameter.ParameterTypeProcessExecutionQueue;
import com.solrevex.extension.remote.gui.actions.RunRemoteNowAction;
import com.solrevex.extension.remote.repository.gui.RunRemoteDialog;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.extension.remote.repository.remote.ProcessSchedulerConfig;
import com.solrevex.extension.remote.repository.remote.ProcessSchedulerFactory;
import com.solrevex.extension.remote.repository.remote.RemoteRepositoryUtils;
import com.solrevex.extension.remote.repository.remote.SchedulerResponse;
import com.solrevex.extension.remote.repository.remote.SchedulingException;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryFactory;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.VersionedRepositoryInformation;
import com.solrevex.teamserver.Schedules;
import com.solrevex.teamserver.TeamServer;
import com.solrevex.tools.container.Pair;

import java.net.URL;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs and schedules a process stored in a server repository on the team-server stand-in: as 001's
 * run-now action and schedule dialog do, and with the configurations 018's Schedule Process builds
 * (the operator itself cannot load: its static block runs the integrity check).
 */
class ProcessSchedulingTest {

	/**
	 * A process document with only the root operator and its empty subprocess; every repository
	 * the tests add stores it as /p.
	 */
	private static final String PROCESS_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><process version=\"9.10.0\">"
			+ "<operator activated=\"true\" class=\"process\" name=\"Process\"><process expanded=\"true\"/></operator></process>";

	/**
	 * Set once in startServer and shared by every test. No test may stop this server or remove the
	 * Server repository.
	 */
	private static TeamServer server;
	private static RepositoryLocation process;

	@BeforeAll
	static void startServer(@TempDir Path data) throws Exception {
		// Port "0" is passed and the real port is read back through getPort in storeProcess. The
		// queue list is what the queue tests expect back, in this order: DEFAULT, then fast.
		server = TeamServer.start(Map.of("port", "0", "data", data.toString(), "user", "alice:secret:users", "queues", "DEFAULT,fast"));
		process = storeProcess(server, "Server");
	}

	@AfterAll
	static void stopServer() {
		// Stops the shared server once all tests are done; JUnit then removes the temporary data
		// folder it was given.
		server.stop();
	}

	/** Adds a server repository of the alias on the server and stores the process /p there. */
	private static RepositoryLocation storeProcess(TeamServer teamServer, String alias) throws Exception {
		// The repository reaches the server on loopback at the port the server reports, logging in
		// as the configured user.
		DefaultRemoteRepository repository = new DefaultRemoteRepository(new URL("http://127.0.0.1:" + teamServer.getPort() + "/"),
				alias, "alice", "secret".toCharArray(), false);
		// Registering the repository is what lets the location //alias/p resolve to it later,
		// through getRepository and inside the scheduler.
		RepositoryManager.getInstance(null).addRepository(repository);
		repository.createProcessEntry("p", PROCESS_XML);
		// The location is absolute and names the repository by its alias, not by the server URL.
		return new RepositoryLocation("//" + alias + "/p");
	}

	private static Schedules.Job job(TeamServer teamServer, SchedulerResponse response) {
		// The job id arrives as text and is parsed to look the job up; an id that is not a decimal
		// integer throws NumberFormatException.
		Schedules.Job job = teamServer.getSchedules().get(Integer.parseInt(response.getJobId()));
		// Comparing first execution in milliseconds ties the scheduler's response to the server's
		// own record of the job.
		assertEquals(job.firstExecution, response.getFirstExecution().getTime());
		return job;
	}

	private static Date date(String text) throws Exception {
		// Parses with the dialog's own date format, in the default time zone, so expected instants
		// match how the dialog reads its date fields.
		return new SimpleDateFormat(RunRemoteDialog.DATE_FORMAT).parse(text);
	}

	@Test
	void runNowOnAQueueOfTheServer() throws Exception {
		// The names come from the server in its configured order.
		List<String> queues = RemoteRepositoryUtils.INSTANCE.getQueueNames((DefaultRemoteRepository) process.getRepository());
		assertEquals(List.of("DEFAULT", "fast"), queues);

		long before = System.currentTimeMillis();
		// queues.get(1) is "fast", the queue that is not the default, so the check on job.queue
		// shows the chosen queue is passed through.
		Schedules.Job job = job(server, RunRemoteNowAction.runNow(process, queues.get(1)));
		assertEquals("/p", job.location);
		assertEquals("fast", job.queue);
		// A run-now job carries no cron expression. Its first execution must fall between the
		// clock read before the call and the clock read after it returns.
		assertNull(job.cronExpression);
		assertTrue(job.firstExecution >= before && job.firstExecution <= System.currentTimeMillis());
	}

	@Test
	void runNowAProcessOfAVersionedProject(@TempDir Path folder) throws Exception {
		DefaultRemoteRepository serverRepository = (DefaultRemoteRepository) process.getRepository();
		// Creates a versioned repository on the same server through its client. The project is
		// cloned into the temporary folder and registered as Project, so //Project/p resolves.
		VersionedRepositoryInformation information = ((ServerClient) serverRepository.getClient())
				.createVersionedRepository("project", "Project", null, null, null, false);
		Repository project = VersionedRepositoryFactory.createRepository("Project", folder.resolve("project"),
				information.getCloneUrl(), serverRepository.getConfiguration(), true, null, information.getUid(), false, false);
		RepositoryManager.getInstance(null).addRepository(project);
		project.createProcessEntry("p", PROCESS_XML);

		// The versioned repository reports the same queues as the server it lives on.
		List<String> queues = VersionedRepositoryUtils.INSTANCE.getQueueNames((VersionedServerRepository) project);
		assertEquals(List.of("DEFAULT", "fast"), queues);
		Schedules.Job job = job(server, RunRemoteNowAction.runNow(new RepositoryLocation("//Project/p"), queues.get(1)));
		// For a versioned project the job location is the project's git path plus the .rmp file
		// name, not the repository path /p.
		assertEquals("git://project.git/p.rmp", job.location);
		assertEquals("fast", job.queue);
	}

	@Test
	void scheduleOnceThroughTheDialogWithMacrosInputsAndOutputs() throws Exception {
		// In ONCE mode the macro text "a=1; b = two" is split at ";" and trimmed around "=",
		// giving a -> 1 and b -> two. The output text is split at the comma and trimmed into two
		// locations.
		Schedules.Job job = job(server, RunRemoteDialog.schedule(process, RunRemoteDialog.Mode.ONCE, "DEFAULT", "2099-01-01 08:30",
				"", "", "", "a=1; b = two", "//Server/in", "//Server/out1, //Server/out2"));
		// The first execution equals the parsed time exactly, with no rounding or shift.
		assertEquals(date("2099-01-01 08:30").getTime(), job.firstExecution);
		assertEquals(Map.of("a", "1", "b", "two"), job.macros);
		assertEquals(List.of("//Server/in"), job.inputs);
		assertEquals(List.of("//Server/out1", "//Server/out2"), job.outputs);
	}

	@Test
	void scheduleByCronThroughTheDialogBetweenStartAndEnd() throws Exception {
		// The cron expression fires daily at 12:00:00 and the start is 13:00. The first firing
		// after the start is therefore noon of the next day, which is what the next assertions
		// expect.
		Schedules.Job job = job(server, RunRemoteDialog.schedule(process, RunRemoteDialog.Mode.CRON, "fast", "", "0 0 12 * * ?",
				"2099-01-01 13:00", "2099-02-01 00:00", "", "", ""));
		assertEquals("0 0 12 * * ?", job.cronExpression);
		assertEquals(date("2099-01-02 12:00").getTime(), job.firstExecution);
	}

	@Test
	void theDialogRefusesAnEmptyDateOrCronExpressionInsteadOfRunningNow() {
		// A blank date in ONCE mode and an empty cron expression in CRON mode both throw
		// ParseException.
		assertThrows(ParseException.class, () -> RunRemoteDialog.schedule(process, RunRemoteDialog.Mode.ONCE, "DEFAULT", " ", "",
				"", "", "", "", ""));
		assertThrows(ParseException.class, () -> RunRemoteDialog.schedule(process, RunRemoteDialog.Mode.CRON, "DEFAULT", "", "",
				"2099-01-01 00:00", "", "", "", ""));
	}

	@Test
	void scheduleProcessConfigurationsNowAndAfterAnOffset() throws Exception {
		// as Schedule Process builds them: the macros list, inputs and outputs in the context, no queue set
		ProcessContext context = new ProcessContext();
		// The macros go in as a list of Pair entries; the server records them as the map day ->
		// monday.
		context.setMacros(new ArrayList<>(List.of(new Pair<>("day", "monday"))));
		context.setInputRepositoryLocations(new ArrayList<>(List.of("//Server/in")));
		context.setOutputRepositoryLocations(new ArrayList<>(List.of("//Server/out")));
		long before = System.currentTimeMillis();
		// With a null queue the job lands on DEFAULT. With no offset, its first execution is not
		// earlier than the moment of the call.
		Schedules.Job now = job(server, ProcessSchedulerFactory.getInstance().getProcessScheduler()
				.scheduleProcess(new ProcessSchedulerConfig(process, context, null), null));
		assertEquals("DEFAULT", now.queue);
		assertEquals(Map.of("day", "monday"), now.macros);
		assertEquals(List.of("//Server/in"), now.inputs);
		assertEquals(List.of("//Server/out"), now.outputs);
		assertTrue(now.firstExecution >= before);

		// 2 seconds, minutes, hours and days, in milliseconds as the operator converts them
		for (long offset : new long[]{2_000L, 120_000L, 7_200_000L, 172_800_000L}) {
			// The clock is read again for each offset, so every bound is measured from its own
			// call.
			before = System.currentTimeMillis();
			// Each offset schedules a new job on "fast" with its first execution shifted by the
			// offset. For example, 120000 ms puts it two minutes after the call, checked against
			// both clock readings.
			Schedules.Job later = job(server, ProcessSchedulerFactory.getInstance().getProcessScheduler()
					.scheduleProcess(new ProcessSchedulerConfig(process, offset, context, "fast"), null));
			assertTrue(later.firstExecution >= before + offset && later.firstExecution <= System.currentTimeMillis() + offset);
		}
	}

	/**
	 * Both an unknown queue name and a location whose alias has no registered repository surface
	 * as SchedulingException.
	 */
	@Test
	void failuresBecomeSchedulingExceptions() throws Exception {
		// a queue the server does not have
		assertThrows(SchedulingException.class, () -> RunRemoteNowAction.runNow(process, "slow"));
		// a location in no server repository
		assertThrows(SchedulingException.class, () -> ProcessSchedulerFactory.getInstance().getProcessScheduler()
				.scheduleProcess(new ProcessSchedulerConfig(new RepositoryLocation("//Nowhere/p"), new ProcessContext(), null), null));
	}

	@Test
	void olderServersScheduleThroughTheProcessService(@TempDir Path data) throws Exception {
		// This second server reports version 9.5.0 and the queues DEFAULT, night. Queue lookup and
		// cron scheduling are expected to give the same results through it.
		TeamServer older = TeamServer.start(Map.of("port", "0", "data", data.toString(), "user", "alice:secret:users",
				"queues", "DEFAULT,night", "version", "9.5.0"));
		// The finally block stops this server even when an assertion fails, so it does not outlive
		// the test.
		try {
			RepositoryLocation location = storeProcess(older, "Older");
			assertEquals(List.of("DEFAULT", "night"),
					RemoteRepositoryUtils.INSTANCE.getQueueNames((DefaultRemoteRepository) location.getRepository()));
			Schedules.Job job = job(older, RunRemoteDialog.schedule(location, RunRemoteDialog.Mode.CRON, "night", "",
					"0 30 2 * * ?", "2099-01-01 00:00", "", "x=y", "", ""));
			assertEquals("night", job.queue);
			// With the cron expression 0 30 2 * * ? and a start at midnight, the first firing is
			// 02:30 the same day.
			assertEquals(date("2099-01-01 02:30").getTime(), job.firstExecution);
			assertEquals(Map.of("x", "y"), job.macros);
		} finally {
			older.stop();
		}
	}

	@Test
	void theQueueEditorSuggestsTheQueuesOfTheProcessServer() throws Exception {
		// An anonymous Operator with a bare description carries only the process-location
		// parameter that the editor reads.
		Operator operator = new Operator(new OperatorDescription("schedule", Operator.class)) {};
		operator.setParameter(ScheduleProcessOperator.PARAMETER_PROCESS_LOCATION, process.getAbsoluteLocation());
		ProcessExecutionQueueCellEditor editor = new ProcessExecutionQueueCellEditor(
				new ParameterTypeProcessExecutionQueue(ScheduleProcessOperator.PARAMETER_EXECUTION_QUEUE_NAME, "", true, false));
		// With the location of /p on Server, the editor suggests that server's queues in order.
		assertEquals(Arrays.asList("DEFAULT", "fast"), editor.getSuggestions(operator, null));

		operator.setParameter(ScheduleProcessOperator.PARAMETER_PROCESS_LOCATION, "//Nowhere/p");
		// With a location in no registered repository, the editor returns an empty list instead of
		// throwing.
		assertTrue(editor.getSuggestions(operator, null).isEmpty());
	}
}

/*
 * Stand-in for the team server: its execution queues and the jobs scheduled on them. The stand-in
 * keeps the jobs and tells when each runs first; it runs no process.
 */
package com.solrevex.teamserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;

public class Schedules {

	/** A scheduled job. */
	public static class Job {

		public final int id;
		public final String location;
		public final String queue;
		public final String cronExpression;
		public final long firstExecution;
		public final Map<String, String> macros;
		public final List<String> inputs;
		public final List<String> outputs;
		public final String user;

		Job(int id, String location, String queue, String cronExpression, long firstExecution, Map<String, String> macros,
				List<String> inputs, List<String> outputs, String user) {
			this.id = id;
			this.location = location;
			this.queue = queue;
			this.cronExpression = cronExpression;
			this.firstExecution = firstExecution;
			this.macros = macros;
			this.inputs = inputs;
			this.outputs = outputs;
			this.user = user;
		}
	}

	private static final CronParser CRON_PARSER = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));

	private final List<String> queues;
	private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();

	public Schedules(List<String> queues) {
		this.queues = queues;
	}

	public List<String> getQueues() {
		return Collections.unmodifiableList(queues);
	}

	public Job get(int id) {
		return jobs.get(id);
	}

	/** Removes the job; false if there is none of the id. */
	public boolean remove(int id) {
		return jobs.remove(id) != null;
	}

	public List<Job> getJobs() {
		return new ArrayList<>(jobs.values());
	}

	/**
	 * Keeps the job: without a cron expression it runs once at startAt (now if null), else by the
	 * (Quartz) cron expression from startAt (or now) until endAt.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown queue, a wrong cron expression, or a first run after the end
	 */
	public Job schedule(String location, String queue, String cronExpression, Long startAt, Long endAt, Map<String, String> macros,
			List<String> inputs, List<String> outputs, String user) {
		if (queue != null && !queues.contains(queue)) {
			throw new IllegalArgumentException("No queue " + queue);
		}
		long now = System.currentTimeMillis();
		long from = startAt != null ? Math.max(startAt, now) : now;
		long first = startAt != null ? startAt : now;
		if (cronExpression != null && !cronExpression.trim().isEmpty()) {
			ZonedDateTime after = ZonedDateTime.ofInstant(Instant.ofEpochMilli(from - 1), ZoneId.systemDefault());
			first = ExecutionTime.forCron(CRON_PARSER.parse(cronExpression.trim())).nextExecution(after)
					.orElseThrow(() -> new IllegalArgumentException("The cron expression never fires: " + cronExpression))
					.toInstant().toEpochMilli();
		}
		if (endAt != null && first > endAt) {
			throw new IllegalArgumentException("The job would first run after its end");
		}
		int id = ids.incrementAndGet();
		Job job = new Job(id, location, queue != null ? queue : queues.get(0), cronExpression, first, macros, inputs, outputs, user);
		jobs.put(id, job);
		return job;
	}
}

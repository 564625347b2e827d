// Stand-in for the JMS consumers runner: keeps the declared queues and which of them have their consumers running.
package com.galtefen.jms.consumer;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Singleton;

@Singleton
public class ConsumersRunner {

	private final Set<String> declaredQueues = ConcurrentHashMap.newKeySet();

	private final Set<String> runningQueues = ConcurrentHashMap.newKeySet();

	public void createDeclaredQueues(String[] queues) {
		declaredQueues.addAll(Arrays.asList(queues));
	}

	public void runConsumers(String[] queues) {
		for (String queue : queues) {
			if (declaredQueues.contains(queue)) {
				runningQueues.add(queue);
			}
		}
	}
}

package com.galtefen.index.system.engine.lucene;

import java.io.IOException;
import java.util.concurrent.locks.Lock;

import org.apache.lucene.index.IndexWriter;

/**
 * An index writer that holds the lock of its index folder until it is closed.
 */
public class LockedIndexWriter implements AutoCloseable {

	private final IndexWriter indexWriter;

	private final Lock lock;

	LockedIndexWriter(IndexWriter indexWriter, Lock lock) {
		this.indexWriter = indexWriter;
		this.lock = lock;
	}

	public IndexWriter getIndexWriter() {
		return indexWriter;
	}

	@Override
	public void close() throws IOException {
		try {
			indexWriter.close();
		} finally {
			lock.unlock();
		}
	}
}

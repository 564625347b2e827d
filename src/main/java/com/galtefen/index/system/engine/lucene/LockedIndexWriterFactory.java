/*
 * Opens Lucene index writers so that at most one is open for each index folder. It does this by
 * holding a per-folder lock, which the returned writer releases on close.
 */
package com.galtefen.index.system.engine.lucene;

import com.galtefen.vdoc.core.exceptions.VDocException;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Opens the index writers, one at a time for each index folder.
 */
public class LockedIndexWriterFactory {

	private static final Map<String, Lock> LOCKS = new ConcurrentHashMap<String, Lock>();

	@SuppressWarnings("deprecation")
	public static LockedIndexWriter openIndexWriter(File indexFolder, int maxFieldLength) {
		// computeIfAbsent is atomic here, so two threads opening the same folder get the same
		// lock. The key is the absolute path, so different relative names for one folder match.
		Lock lock = LOCKS.computeIfAbsent(indexFolder.getAbsolutePath(), path -> new ReentrantLock());
		// A ReentrantLock belongs to the thread that took it, so the writer must be closed on the
		// thread that opened it.
		lock.lock();
		try {
			IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36, new KeywordAnalyzer());
			IndexWriter indexWriter = new IndexWriter(FSDirectory.open(indexFolder), config);
			indexWriter.setMaxFieldLength(maxFieldLength);
			return new LockedIndexWriter(indexWriter, lock);
		} catch (Exception e) {
			// On failure the lock is released here, since no writer will exist to release it
			// later.
			lock.unlock();
			throw new VDocException("unable to open the index " + indexFolder, e);
		}
	}
}

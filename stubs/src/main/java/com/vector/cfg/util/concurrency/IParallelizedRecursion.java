// Stand-in for the maker's concurrency library (not served by any registry): walks a tree of
// elements on several threads.
package com.vector.cfg.util.concurrency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One step of a recursion: visits an element, hands the elements to visit next (its children) to
 * the first sink and the results of the visit to the second.
 *
 * @param <T> the element type; results have the same type
 */
@FunctionalInterface
public interface IParallelizedRecursion<T> {

    /** Receives what a visit hands on. Sinks may be called from any thread. */
    @FunctionalInterface
    interface ISink<E> {
        void accept(E e);
    }

    void visit(T element, ISink<Collection<? extends T>> elementsSink, ISink<T> resultsSink);

    /**
     * Visits the given elements and, through the elements sink, all elements reached from them,
     * on up to {@code parallelism} threads. The results are handed to {@code resultsConsumer} in
     * batches, always on the calling thread. Returns when every element is visited (true) or when
     * the monitor is cancelled (false). A visit's runtime exception ends the walk and is thrown
     * here.
     */
    static <T> boolean perform(IParallelizedRecursion<T> recursion, Collection<? extends T> elements, int parallelism,
            Consumer<Collection<T>> resultsConsumer, IProgressMonitor monitor) throws InterruptedException {
        final ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, parallelism));
        final BlockingQueue<T> results = new LinkedBlockingQueue<>();
        final AtomicInteger pending = new AtomicInteger();
        final AtomicReference<RuntimeException> failure = new AtomicReference<>();
        final ISink<T> resultsSink = results::add;

        class ElementsSink implements ISink<Collection<? extends T>> {
            @Override
            public void accept(Collection<? extends T> toVisit) {
                for (T element : toVisit) {
                    pending.incrementAndGet();
                    executor.execute(() -> {
                        try {
                            if (!monitor.isCanceled() && failure.get() == null) {
                                recursion.visit(element, this, resultsSink);
                            }
                        } catch (RuntimeException e) {
                            failure.compareAndSet(null, e);
                        } finally {
                            pending.decrementAndGet();
                        }
                    });
                }
            }
        }

        try {
            new ElementsSink().accept(elements);
            List<T> batch = new ArrayList<>();
            while (true) {
                // Read before draining: once nothing is pending, every result is in the queue.
                boolean done = pending.get() == 0;
                results.drainTo(batch);
                if (!batch.isEmpty()) {
                    resultsConsumer.accept(batch);
                    batch = new ArrayList<>();
                }
                if (failure.get() != null) {
                    throw failure.get();
                }
                if (monitor.isCanceled()) {
                    return false;
                }
                if (done) {
                    return true;
                }
                T next = results.poll(50, TimeUnit.MILLISECONDS);
                if (next != null) {
                    batch.add(next);
                }
            }
        } finally {
            executor.shutdownNow();
        }
    }
}

package jalvotia;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Coda sincronizzata, rispetta la politica FIFO(First In First Out).
 * Classe usata per implementare il meccanismo produttore-consumatore.
 * I Thread Spider estraggono gli indirizzi dalla coda e vi inseriscono
 * quelli trovati nelle pagine.
 *
 */
public class Buffer<E> {

	private LinkedList<E> list;
	private Lock lock;
	private Condition condition;

	public Buffer() {
		list = new LinkedList<E>();
		// Fair lock, so waiting threads get it in arrival order.
		lock = new ReentrantLock(true);
		condition = lock.newCondition();
	}

	/**
	 * Estrae un elemento dalla coda.
	 * Nel caso la coda è vuota il Thread si mette in attesa che ce ne sia
	 * almeno uno.
	 *
	 * @return elemento della coda
	 * @throws InterruptedException
	 */
	public E pop() throws InterruptedException {
		E e = null;
		lock.lock();
		try {
			// This is a loop because signalAll wakes every waiter and another thread may take the
			// element first; it also covers spurious wakeups.
			while (list.isEmpty())
				condition.await();
			e = list.removeFirst();
		} finally {
			lock.unlock();
		}
		return e;
	}

	/**
	 * Inserisce un elemento all'interno della coda.
	 * Sveglia tutti i Thread in attesa di un elemento nella coda.
	 *
	 * @param msg elemento da inserire, ignorato se null
	 */
	public void push(E msg) {
		lock.lock();
		try {
			// Nulls are never stored, so pop never returns null.
			if (msg != null) {
				list.add(msg);
				condition.signalAll();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Getter del numero di elementi nella coda.
	 *
	 * @return numero di elementi nella coda;
	 */
	public int size() {
		lock.lock();
		try {
			return list.size();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Rimuove tutti gli elementi nella coda.
	 */
	public void clear() {
		lock.lock();
		try {
			list.clear();
		} finally {
			lock.unlock();
		}
	}
}

package unnamed;

/**
 * This class implements a ring buffer that can store Java objects of any type. */
public final class RingBuffer {
	
	/**
	 * Create a new ring buffer with a capacity of 100 items. */
	public RingBuffer() {
		this.head = this.tail = 0;
		this.items = null;
		// A capacity of 101 stores at most 100 items, so head == tail always means empty, never
		// full.
		this.capacity = 101;			// one slot is deliberately left unused
		this.items = new Object [this.capacity];
	}
	
	/**
	 * Determine the current size of the buffer.
	 * @return the number of items in the buffer. */
	private synchronized int size() {
		// Adding capacity keeps the value non-negative after wrap-around, for example head 99 and
		// tail 2 give (101 - 99 + 2) % 101 = 4.
		return (this.capacity - this.head + this.tail) % this.capacity;
	}
	
	/**
	 * Check if the buffer is empty.
	 * @return <code>true</code> if the buffer is empty. */
	public final synchronized boolean isEmpty() {
		return (this.tail == this.head);
	}
	
	/**
	 * Check if the buffer is full.
	 * @return <code>true</code> if the buffer is full. */
	public final synchronized boolean isFull() {
		return (this.size() == this.capacity - 1);
	}
	
	/**
	 * Enqueue a new object in the buffer.
	 * @param object the object to put in the buffer.
	 * @throws ArgumentException if the buffer is full. */
	public final synchronized void put (final Object object) {
		if (this.isFull()) {
			// A put on a full buffer throws rather than overwriting the oldest item.
			throw new ArgumentException();
		}
		this.items [this.tail] = object;
		// The tail index wraps from 100 to 0.
		this.tail = (this.tail + 1) % this.capacity;
	}
	
	/**
	 * Retrieve an object from the buffer.
	 * @return the object that is at the head of the buffer.
	 * @throws StateException if the buffer is empty. */
	public final synchronized Object take() {
		if (this.isEmpty()) {
			throw new StateException();
		}
		final Object object = this.items [this.head];
		// The slot is cleared so the buffer holds no reference to the taken object.
		this.items [this.head] = null;
		this.head = (this.head + 1) % this.capacity;
		return object;
	}
	
	/**
	 * Clear the contents of the buffer. */
	public final synchronized void clear() {
		// An empty buffer already has every slot cleared by take(), so it is skipped.
		if (this.isEmpty()) {
			return;
		}
		// Indices reset to 0; the loop then drops every stored reference.
		this.head = this.tail = 0;
		for (int i = 0; i < this.capacity; ++i) {		// clean the buffer to remove memory references
			this.items [i] = null;
		}
	}
	
	/** Index of the first item of the buffer. */
	private int head;

	/** Index of the location after the last item of the buffer. */
	private int tail;
	
	/** The ring buffer containing the items. */
	private Object [] items;
	
	/** The capacity of the buffer. */
	private int capacity;
}

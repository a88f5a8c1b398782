package calnovan.ria;

/**
 * Result
 * 
 * Java Call JavaScript's Result
 * 
 */
class Result {
	
	/**
	 * A null value means "not set yet": getters block until it is non-null, so set(null) leaves
	 * waiters blocked.
	 */
	private volatile Object value = null;
	private Object lock;
	
	public Result() {
		lock = new Object();
	}
	
	/**
	 * set Boolean value
	 * @param r
	 */
	public void set(boolean r) {
		synchronized(lock) {		
			value = Boolean.valueOf(r);
			try {
				lock.notify();
			} catch(Exception e) { }
		}
	}
	
	/**
	 * set Object value
	 * @param obj
	 */
	public void set(Object obj) {
		synchronized(lock) {
			value = obj;
			try {
				lock.notify();
			} catch(Exception e) { }
		}
	}
	
	/**
	 * get Value
	 * @return  value
	 */
	private Object getValue0() {
		synchronized(lock) {
			return value;
		}
	}
	
	/**
	 * get Value
	 * @return value
	 */
	private Object getValue() {
		// Polls every 10 ms instead of relying on notify alone, so a value set before the wait is
		// still seen. There is no timeout, and it never returns null.
		while(true) {
			Object obj = getValue0();
			if(obj != null) return obj;
			try {
				synchronized(lock) {
					lock.wait(10);
				}
			} catch(Exception e) { }
		}
	}
	
	/**
	 * get Object
	 * @return object
	 */
	public Object get() {		
		return getValue();
	}
	
	/**
	 * get boolean
	 * @return boolean
	 */
	public boolean getBoolean() {
		// The typed getters cast, so a value of another type throws ClassCastException.
		return ((Boolean)getValue()).booleanValue();
	}
	
	/**
	 * get int
	 * @return int
	 */
	public int getInt() {
		return ((Integer)getValue()).intValue();
	}
	
	/**
	 * get short
	 * @return short
	 */
	public short getShort() {
		return ((Short)getValue()).shortValue();
	}
	
	/**
	 * get long
	 * @return long
	 */
	public long getLong() {
		return ((Long)getValue()).longValue();
	}
	
	/**
	 * get float
	 * @return float
	 */
	public float getFloat() {
		return ((Float)getValue()).floatValue();
	}
	
	/**
	 * get double
	 * @return double
	 */
	public double getDouble() {
		return ((Double)getValue()).doubleValue();
	}
	
	/**
	 * get String
	 * @return string
	 */
	public String getString() {		
		return (String)getValue();		
	}
	
	@Override
	public String toString() {
		// Throws NullPointerException before any value is set.
		return value.toString();
	}


}

/*
 * Counts in-flight tasks so a caller can block until they finish: workers call regist when a task
 * starts and finish when it ends, and join polls the count every 10 ms until it reaches zero.
 * interrupt resets the count to zero to release waiters early, and clear disables the group so
 * join returns even with tasks still active.
 */
package calnovan.view;

/**
 * 동시 처리 태스크
 */
public class ExecGroup
{
  /**
   * Declared volatile so a read of the count sees writes made by other threads under putLock.
   */
  private volatile int active = 0;                              // 처리중인 태스크 수
  private boolean enabled = true;
  private String name = null;

  private final Object putLock  = new Object();
  private final Object getLock  = new Object();

  public ExecGroup (String n)
  {
    name = n;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * 그룹명
   */
  public String getName()
  {
    return name;
  }

  /**
   * 현재 대기중인 태스크의 갯수
   */
  public int size()
  {
    synchronized(putLock) {
      return active;
    }
  }

  /**
   * 대기중인 태스크를 중지(clear)한다.
   */
  public void interrupt()
  {
    synchronized(putLock) {
      active = 0;
    }

    try {
      notifyAll();
    } catch (Exception e) {
    }
  }

  /**
   * 처리가 끝날 때까지 대기
   */
  public synchronized void join()
  {
    // The timed wait makes a waiter wake every 10 ms to recheck, so join returns shortly after the
    // count reaches zero or clear is called.
    while(enabled) {

      synchronized (getLock) {
        if (active <= 0) {
          return;
        }
      }
   
      try {
        wait(10);
      } catch (InterruptedException e) {

      }
    }
  }

  /**
   * 처리객체를 등록한다
   */
  public void regist()
  {
    synchronized(putLock) {
      active++;
    }

    try {
      notifyAll();
    } catch (Exception e) {
    }
  }

  /**
   * 처리객체 하나의 완료를 알린다
   */
  public void finish()
  {
    synchronized(putLock) {
      // A finish without a matching regist, or one after interrupt, drives the count below zero;
      // join treats any value of zero or less as done.
      active--;
    }

    try {
      notifyAll();
    } catch (Exception e) {
    }
  }

  /**
   * 끝냄 
   */
  public void clear()
  {
    enabled = false;

    try {
      notifyAll();
    } catch (Exception e) {
    }
  }
}

/*
 * Holds a list of disposables, lets SubscriberDefaults handle adding, closing and releasing them,
 * and exposes that list through getSubscriptions.
 */
package app.subscriptions;

import disposables.Disposable;

import subscribers.Subscriber;
import subscribers.SubscriberDefaults;

import java.util.ArrayList;
import java.util.List;

final class SubscriptionHolder implements Subscriber {
  /**
   * getSubscriptions returns this list itself, so changes made through it change this holder.
   */
  private final List subscriptions = new ArrayList();

  public SubscriptionHolder() {}

  @Override
  public void addSubscription(Disposable disposable) {
    SubscriberDefaults.addSubscription(this, disposable);
  }

  @Override
  public void closeAllSubscriptions() {
    SubscriberDefaults.closeAllSubscriptions(this);
  }

  @Override
  public List getSubscriptions() {
    return subscriptions;
  }

  @Override
  public void release() {
    SubscriberDefaults.release(this);
  }
}

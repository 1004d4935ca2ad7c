package net.gartavex.data;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;

/**
 * Structur for database entities.
 */
public abstract class Repository<T extends Entity> extends ReplyObservable
        implements Iterable<T> {
    // Logger
    private static final org.slf4j.Logger logger =
            org.slf4j.LoggerFactory.getLogger(Repository.class);
    /**
     * Cache of the table's rows, kept in step with the database by add and remove.
     */
    protected ArrayList<T> _List;

    /**
     * Get the database element by the special id.
     *
     * @param id the special id
     * @return the element or null
     */
    public T get(int id) {
        for (Entity item : _List) {
            if (item.getId() == id) {
                return (T) item;
            }
        }
        return null;
    }

    /**
     * Get the database element by the special sign.
     *
     * @param sign the special sign
     * @return the element or null
     */
    public T get(String sign) {
        // Matching uses toString, so subclasses must return the sign there.
        for (Entity item : _List) {
            if (item.toString().equals(sign)) {
                return (T) item;
            }
        }
        return null;
    }

    /**
     * Get the repository elements number.
     */
    public int count() {
        return _List.size();
    }

    /**
     * Add a new element into the repository and database(SQLite).
     *
     * @param item the to be added element.
     * @return the new element or null
     */
    public T add(T item) {
        return this.add(item, true);
    }

    /**
     * Add a new element into the repository and database(SQLite).
     *
     * @param item the to be added element.
     * @param saveChanges store the element in the database.
     * @return the new element or null
     */
    public T add(T item, boolean saveChanges) {
        return this.add(item, saveChanges, true);

    }

    /**
     * With saveChanges false the item is neither stored nor added to the list, yet still reported
     * as inserted.
     */
    public T add(T item, boolean saveChanges, boolean notify) {

        // add the db
        if (saveChanges) {
            if (DataContext.getCurrent().insert(null, getTableName(), item)) {
                _List.add(item);
            } else {
                logger.error("failed adding item: '{}'", item);
                // set null, wenn failed
                item = null;
            }
        }
        if (notify) {
            // notify change
            this.setChanged();
            if (item != null) {
                ChangeNotifyAvecSuccess<T> change =
                        new ChangeNotifyAvecSuccess<T>(ChangeType.ChangeOnInsert);
                change.getChangedItems().add(item);
                this.notifyObservers(change);
            } else {
                this.notifyObservers(new ChangeNotifyAvecFailure(new Exception("insert item failed")));
            }
        }
        return item;
    }

    /**
     * Remove a element from the repository and database(SQLite).
     *
     * @param item the to be removed element.
     * @return true if the element is remove, false otherwise.
     */
    public boolean remove(T item) {
        return remove(item, true);
    }

    /**
     * Remove a element from the repository and database(SQLite).
     *
     * @param item        the to be removed element.
     * @param saveChanges delete the element from the database.
     * @return true if the element is remove, false otherwise.
     */
    public boolean remove(T item, boolean saveChanges) {
        return this.remove(item, saveChanges, true);
    }
    /**
     * With saveChanges false nothing is removed and a failure is reported.
     */
    public boolean remove(T item, boolean saveChanges, boolean notify) {
        boolean success = false;
        if (saveChanges) {
            // store changes
            if (DataContext.getCurrent().delete(null, getTableName(), item)) {
                _List.remove(item);
                success = true;

                logger.debug("'{}' is removed from table '{}'", item, getTableName());
            } else {
                logger.error("failed removing '{}' from table '{}'", item, getTableName());
                success = false;
            }
        }
        if (notify) {
            // afterwards fire change notification
            this.setChanged();
            if (success) {
                ChangeNotifyAvecSuccess<T> change =
                        new ChangeNotifyAvecSuccess<T>(ChangeType.ChangeOnDelete);
                change.getChangedItems().add(item);
                this.notifyObservers(change);
            } else {
                this.notifyObservers(new ChangeNotifyAvecFailure(new Exception("delete item failed")));
            }
        }
        return success;
    }

    /**
     * Remove all elements from the repository and database(SQLite).
     */
    public void clear() {

        // The cached list is cleared only after the database delete succeeds; no observers are
        // notified.
        if (DataContext.getCurrent().delete(null, getTableName())) {
            _List.clear();
        } else {
            logger.error("failure");
        }
    }


    /**
     * save the items changes to db.
     */
    public void saveChanges() {

    }

    /**
     * Notify observers that an item element was changed.
     */
    public void itemChanged(T item) {
        this.itemChanged(item, true);
    }

    /**
     * Notify observers that an item element was changed.
     */
    public void itemChanged(T item, boolean notify) {
        if (notify) {
            // fire notification
            this.setChanged();
            if (item != null) {
                ChangeNotifyAvecSuccess<T> change =
                        new ChangeNotifyAvecSuccess<T>(ChangeType.ChangeOnUpdate);
                change.getChangedItems().add(item);
                this.notifyObservers(change);
            } else {
                this.notifyObservers(new ChangeNotifyAvecFailure(new Exception("update item failed")));
            }
        }
    }

    /**
     * Get all the repository elements as an array.
     */
    public ArrayList<T> toArray() {
        return _List;
    }

    /**
     * Get the repository element's iterator.
     */
    public Iterator<T> iterator() {
        return _List.iterator();
    }

    /**
     * Get the first one from the repository elements.
     */
    public T leadItem() {
        return _List.isEmpty() ? null : _List.get(0);
    }

    /**
     * Get the last one from the repository elements, or null if none.
     */
    public T lastItem() {
        return _List.isEmpty() ? null : _List.get(_List.size() - 1);
    }

    /**
     * Gets the table name.
     */
    public abstract String getTableName();

    /**
     * Returns the last time the repository was updated.
     */
    public Date getUpdatedAt() {
        String updated;
        // Without a session the key falls back to the user/password login type.
        if(Session.getCurrent()==null){
            updated =
                    Registry.getCurrent().getValue(
                            getTableName() + Session.SessionType.UserPasswordLogin
                                    + ".updatedat");
        }else{
            updated =
                    Registry.getCurrent().getValue(
                            getTableName() + Session.getCurrent().getSessionType()
                                    + ".updatedat");
        }
        if (updated != null) {
            long timeInMS =  Long.parseLong(updated);
            return new Date(timeInMS);
        }
        return null;
    }

    /**
     * Indicates that the repository was updated.
     */
    public void setUpdated() {
        // Without a session nothing is stored, unlike getUpdatedAt, which then falls back.
        if(Session.getCurrent() != null) {
            Registry.getCurrent().setValue(getTableName() + Session.getCurrent().getSessionType() + ".updatedat", String.valueOf(Calendar.getInstance().getTime().getTime()));
        }
    }

    /**
     * Indicates that the repository was updated.
     */
    public void setUpdated(String service) {
        if(Session.getCurrent() != null) {
            // Key has no table name, so every repository sharing the service shares the timestamp.
            Registry.getCurrent().setValue(Session.getCurrent().getSessionType()+service + ".updatedat", String.valueOf(Calendar.getInstance().getTime().getTime()));
        }
    }

    /**
     * Returns the last time the repository was updated.
     */
    public Date getUpdatedAt(String service) {
        if(Session.getCurrent() != null) {
            String updated = Registry.getCurrent().getValue(Session.getCurrent().getSessionType()+service + ".updatedat");
            if(updated!=null) {
                long timeInMS =  Long.parseLong(updated);
                return new Date(timeInMS);
            }
        }
        return null;
    }

    /**
     * Clean up.
     */
    public void clean() {
        _List.clear();
        // The repository cannot be used after this; later calls throw NullPointerException.
        _List = null;
    }

    @Override
    public void notifyObservers(final Object data) {
        Thread main = Looper.getMainLooper().getThread();// 获得主线程
        Thread current = Thread.currentThread();

        if(main != current){
            // The changed flag is taken now: a later setChanged/notify pair would otherwise clear it
            // first, and this notification would be lost; a main-thread notice that cleared it since
            // this thread set it leaves it set (ReplyObservable). Posted in turn, so observers get the
            // notifications in the order they were made (a start before its result).
            final boolean changed = changedHere();
            clearChanged();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (changed)
                        setChanged();
                    Repository.super.notifyObservers(data);
                }
            });
        }else{
            super.notifyObservers(data);
        }

    }


}

package net.gartavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;

/**
 * Entity, the base class of all entities in model layer.
 */
public abstract class Entity extends ReplyObservable implements IEntity {

    /**
     * The data container id.
     */
    private int _Id = -1;

    public Entity() {

    }

    /**
     * The cursor must contain the _id column and be positioned on a row.
     */
    protected Entity(Cursor reader) {
        int colIndex = reader.getColumnIndex(BaseColumns._ID);
        setId(reader.getInt(colIndex));
    }

    /**
     * Gets the data container id.
     */
    public int getId() {
        return _Id;
    }

    /**
     * Set the data container id.
     */
    void setId(int value) {
        _Id = value;
    }

    /**
     * Indicats that the entity is mapped to or mappable to a data repository.
     * An entity is persisted if it has an Id.
     */
    public boolean isPersisted() {
        return getId() != -1;
    }

    /**
     * Gets the column names.
     */
    public abstract String[] getColumnNames();

    public abstract ContentValues getContentValues();

    @Override
    public boolean equals(Object object) {
        return object instanceof Entity
                && this.getClass().getName().equals(object.getClass().getName())
                && getId() == (((Entity) object).getId());
    }

    public void saveChanges() {
        saveChanges(false, false);
    }

    public abstract void saveChanges(final boolean withoutSubEntities, final boolean asyncSubEntities);

    private Object _tag;

    /**
     * An additional arg to pass additional info.
     */
    public Object getTag() {
        return _tag;
    }

    public void setTag(Object value) {
        _tag = value;
    }

    /**
     * Key is session type, uid and service; returns null without a session or stored value.
     */
    public Date getUpdatedAt(String uid,String service){
        Date result = null;
        if(Session.getCurrent() != null) {
            String updated = Registry.getCurrent().getValue(Session.getCurrent().getSessionType()+"."+uid+"."+service+".updatedat");
            if(updated!=null) {
                // Stored as epoch milliseconds; a non-numeric value throws NumberFormatException.
                long timeInMS =  Long.parseLong(updated);
                result = new Date(timeInMS);
            }
        }
        return result;
    }

    public void setUpdatedAt(String uid,String service){
        // Without a session nothing is stored.
        if(Session.getCurrent() != null) {
            Registry.getCurrent().setValue(Session.getCurrent().getSessionType()+"."+uid+"."+service+".updatedat", String.valueOf(Calendar.getInstance().getTime().getTime()));
        }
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
                    Entity.super.notifyObservers(data);
                }
            });
        }else{
            super.notifyObservers(data);
        }

    }
}

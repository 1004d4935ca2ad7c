package net.gartavex.data;

/**
 * Contract of an entity backed by a repository.
 */
public interface IEntity {

    /**
     * Indicats that the entity is mapped to or mappable to a data repository.
     * An entity is persisted if it has an Id.
     */
    boolean isPersisted();

    void saveChanges();

    void saveChanges(boolean withoutSubEntities, boolean asyncSubEntities);

    /**
     * An additional arg to pass additional info.
     */
    Object getTag();

    void setTag(Object value);
}

/*
 * Carries a successful change notice: the change type, the refresh effect and the changed
 * entities. Every constructor chains to the three-argument one, which sets the fields and starts
 * an empty item list. Callers then add items to the list returned by getChangedItems, as the
 * repository does after an insert, delete or update.
 */
package net.gartavex.data;

import java.util.ArrayList;

public final class ChangeNotifyAvecSuccess<T extends Entity> extends ChangeNotifyEventArgs
    {


        public ChangeNotifyAvecSuccess(ChangeType changeType)
        {

            this(changeType, ChangeEffectType.PartialRefresh, null);
        }


        public ChangeNotifyAvecSuccess(ChangeType changeType, ChangeOpcode opcode)
        {
            this(changeType, ChangeEffectType.PartialRefresh, null);
            // The opcode is set after chaining because the three-argument constructor takes none.
            // For example, (ChangeOnDelete, Action) gives PartialRefresh, no property name and
            // opcode Action.
            _changeOpcode = opcode;
        }
        public ChangeNotifyAvecSuccess(ChangeType changeType, String propertyName)
        {
            this(changeType, ChangeEffectType.PartialRefresh, propertyName);
        }
        public ChangeNotifyAvecSuccess(ChangeType changeType, ChangeEffectType changeEffect)
        {
            this(changeType, changeEffect, null);
        }
        public ChangeNotifyAvecSuccess(ChangeType changeType, ChangeEffectType changeEffect, String propertyName)
        {

            _changeType = changeType;
            _changeEffectType = changeEffect;
            _changedItems = new ArrayList<>();
            _propertyName = propertyName;
        }

        public ChangeType getChangeType() { return _changeType; }

        public ChangeEffectType getChangeEffectType()  { return _changeEffectType; }
        public ArrayList<T> getChangedItems() {return _changedItems;};

        private ChangeType _changeType;
        private ChangeEffectType _changeEffectType;
        private ArrayList<T> _changedItems;
    }

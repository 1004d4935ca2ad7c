/*
 * Carries a failed change notice to observers. Each constructor stores the exception plus
 * whichever property name and opcode it is given. Otherwise the opcode stays at the base default
 * Update and the property name stays null.
 */
package net.gartavex.data;

public final class ChangeNotifyAvecFailure extends ChangeNotifyEventArgs {

        public ChangeNotifyAvecFailure(Exception exception)
        {
            _Exception = exception;
        }

        public ChangeNotifyAvecFailure(Exception exception, ChangeOpcode opcode) {
            _Exception = exception;
            _changeOpcode = opcode;
        }

        public ChangeNotifyAvecFailure(Exception exception, String propertyName) {
            _Exception = exception;
            _propertyName = propertyName;
        }
        public ChangeNotifyAvecFailure(Exception exception, String propertyName, ChangeOpcode opcode)
        {
            _Exception = exception;
            _propertyName = propertyName;
            _changeOpcode = opcode;
        }

        /**
         * Returns the exception exactly as passed in; no constructor checks it for null.
         */
        public Exception getException()  { return _Exception; }

        private Exception _Exception;
    }

package app.base;

import java.lang.reflect.Field;
import java.util.Stack;

import app.model.ClientStatus;
import app.model.ServiceLocator;
import logging.FileLogger;

/**
 * The default handler for unexpected exceptions. Logs the error together with the TAG values of the
 * classes found in the stack trace, resets the client status and notifies the previous default
 * uncaught exception handler.
 *
 */
public class UnexpectedExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured once at construction: whichever default handler was installed before this instance
     * existed.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    
    @Override
    public void uncaughtException(Thread aThread, Throwable aThrowable) {
        FileLogger.errorWithThrowable("UnexpectedExceptionHandler", aThrowable, "Fatal unexpected error occured!");
        
        // Consecutive frames of one class collapse into one entry, e.g. A, A, B, A gives A, B, A.
        Stack<String> stack = new Stack<>();
        for (StackTraceElement trace : aThrowable.getStackTrace()) {
            if (trace.getClassName() != null && (stack.isEmpty() || !stack.peek().equals(trace.getClassName()))) {
                stack.push(trace.getClassName());
            }
        }
        
        // Kept in its own try so a failing status reset cannot stop the tag logging that follows.
        try {
            ServiceLocator.getAgentSettings().edit().setSyncStatus(ClientStatus.IDLE).commit();
        } catch (Exception e) {
            FileLogger.warnThrowable("UnexpectedExceptionHandler", e);
        }
        
        try {
            String name = "";
            
            while (!stack.isEmpty()) {
                // Popping reverses the frame order, so names run from the outermost caller to the
                // throwing class.
                Class<?> clazz = Class.forName(stack.pop());
                
                for (Field field : clazz.getDeclaredFields()) {
                    if ("TAG".equals(field.getName())) {
                        field.setAccessible(true);
                        // get(null) needs TAG to be static; an instance field or unknown class
                        // ends the whole lookup.
                        String value = "" + field.get(null);
                        // Example: tags X, Y, Z give "X -> Y -> Z"; classes without TAG add
                        // nothing.
                        name += (name.length() > 0) ? " -> " + value : value;
                        break;
                    }
                }
            }
            
            FileLogger.error("UnexpectedExceptionHandler", "Stack: " + name);
        } catch (Exception e) {
            FileLogger.warnThrowable("UnexpectedExceptionHandler", e);
        }
        
        // Forwarded last, so the previous handler sees the crash only after everything is logged.
        defaultHandler.uncaughtException(aThread, aThrowable);
    }
}

/*
 * Checked exception with constructors that take no argument, a message, a message with a cause, or
 * only a cause.
 */
package es.qualevex.exceptions;

public class AEMException extends Exception {
 //Parameterless Constructor
 public AEMException() {}

 //Constructor that accepts a message
 public AEMException(String message)
 {
    super(message);
 }
 
 public AEMException(String message, Throwable cause) {
      super(message, cause);
 }
 
 public AEMException(Throwable cause) {
      super(cause);
 }

}

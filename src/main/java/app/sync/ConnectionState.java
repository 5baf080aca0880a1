/*
 * Connection outcomes, with ERROR_133 reported apart from DISCONNECTED.
 */
package app.sync;

public enum ConnectionState
{
  CONNECTED,  DISCONNECTED,  ERROR_133;
  
  private ConnectionState() {}
}

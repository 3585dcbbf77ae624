/**
 * The ClientConnector connects to a client's service without blocking the calling thread.
 */
final class ClientConnector extends Thread
{

    private final L2capConnectionHandler service;
    private final int clientId;
    private final ConnectionServer owner;

    /**
     * Nothing happens here; the attempts only begin when start() runs run() on this thread.
     */
    ClientConnector( ConnectionServer owner, L2capConnectionHandler service, int clientId )
    {
        this.owner = owner;
        this.service = service;
        this.clientId = clientId;
    }

    public final void run()
    {
        // Up to ten connection attempts, with a one-second sleep after each failed one, so a
        // client that never answers holds this thread for about ten seconds.
        final int numTries = 10;
        boolean success = false;
        for( int i = 0; i < numTries; i++ )
        {
            new StringBuffer().append( "connecting to client service, try " ).append( i ).toString();
            success = service.connect();
            if( success )
            {
                new StringBuffer().append( "connection to " ).append( service.deviceName ).append( " established" ).toString();
                break;
            }
            // An interrupt during the pause is printed, and the next attempt still runs.
            try
            {
                Thread.sleep( 1000 );
            }
            catch( InterruptedException ex )
            {
                ex.printStackTrace();
            }
        }
        if( success )
        {
            new StringBuffer().append( "connected to client " ).append( clientId ).toString();
            if( owner.listener != null )
                return;
        }
        else
            new StringBuffer().append( "connection to client " ).append( clientId ).append( " failed" ).toString();
    }
}

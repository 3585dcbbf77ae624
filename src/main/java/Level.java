import java.io.DataInputStream;
import java.io.IOException;

/**
 * A Bluetooth message (also called packet), as L2capConnectionHandler sends and reads it:
 * byte returnAddress, byte type, int length, byte[length] data.
 * returnAddress is the sender's slot (-1 the host, 0.. a client, -2 not assigned yet).
 */
public final class Level
{
	int returnAddress = -2;
	int type;
	byte[] data;
	// the slot this message was last sent to (-1 the host), set by L2capConnectionHandler after sending
	int clientIndex = -1;

	public Level(int type)
	{
		this(null, type);
	}

	public Level(byte[] data, int type)
	{
		// -2: the sender slot is not assigned yet.
		this(data, type, -2);
	}

	public Level(byte[] data, int type, int returnAddress)
	{
		this.data = data;
		this.type = type;
		this.returnAddress = returnAddress;
	}

	/**
	 * Reads one signed byte each for returnAddress and type, an int length, then exactly that many
	 * bytes. A type above 127 reads back negative. readFully throws EOFException if the stream
	 * ends early.
	 */
	public Level(DataInputStream in) throws IOException
	{
		returnAddress = in.readByte();
		type = in.readByte();
		data = new byte[in.readInt()];
		in.readFully(data);
	}

	public final int getType()
	{
		return type;
	}

	/**
	 * getCommand and getCode both return the type.
	 */
	public final int getCommand()
	{
		return type;
	}

	public final int getCode()
	{
		return type;
	}

	public final int getSlot()
	{
		return returnAddress;
	}

	public final int getTarget()
	{
		return clientIndex;
	}

	public final byte[] getData()
	{
		return data;
	}

	public final String toString()
	{
		return new StringBuffer().append("Level type ").append(type)
			.append(" from ").append(returnAddress)
			.append(" to ").append(clientIndex)
			.append(" length ").append(data == null ? 0 : data.length).toString();
	}
}

package unnamed;

/**
 * A file by name with its bytes, as handed to the player.
 */
public final class FileRecord {
	public String name;

	public byte[] data;

	public FileRecord(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}

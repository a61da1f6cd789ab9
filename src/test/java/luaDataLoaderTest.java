/*
 * Tests the luaDataLoader program end to end. Each test builds a small file tree in a temporary
 * folder, runs the program there in a child JVM, then checks the printed message and the
 * StaticDataLoader.lua it writes. The decoy files pin down which names count as Lua input, that
 * repeated runs give the same output, and how a failed write is reported.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class luaDataLoaderTest {

	/**
	 * The generated loader must begin with exactly this text.
	 */
	static final String HEADER = "--静态数据加载器\n" +
			"require(\"ResourcesManager\")\n" +
			"StaticDataLoader = {}\n" +
			"--从本地取数据\n" +
			"local DIR = \"static_data/\"\n" +
			"local DIR_FORCES = \"static_data_forces/\"\n" +
			"local DIR_CLIENT = \"static_data_client/\"\n" +
			"--读取json数据，为table\n" +
			"function ReadJsonFileContentTable(filePath)\n" +
			"    local filename = string.sub(filePath,1,-6)\n" +
			"    local luafile = filename..\".lua\"\n" +
			"    if file_exists(luafile) then\n" +
			"        return require(filename)\n" +
			"    else\n" +
			"        return ReadEncryptFileContentTable(filePath)\n" +
			"    end\n" +
			"end\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Starts the program in dir as its users do, in a JVM of its own, and gives back what it printed.
	static String run(File dir) throws Exception {
		// Reuses this JVM's java binary and classpath so the child can find luaDataLoader; the
		// working directory is the tree it scans.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "luaDataLoader").directory(dir).redirectErrorStream(true).start();
		// Stderr is merged into stdout, so failure messages are captured as well.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor();
		return out.trim();
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	File tree() throws Exception {
		File root = tmp.getRoot();
		// Only a.lua and x/y/b.lua should be read; the other files cover a bare ".lua" name, no
		// extension, another extension and an uppercase extension.
		write(new File(root, "a.lua"), "StaticDataLoader.a = {1}");
		// The CRLF ending is expected to come out as a plain newline.
		write(new File(root, "x/y/b.lua"), "StaticDataLoader.b = {2}\r\n");
		write(new File(root, "notes.txt"), "TXT");
		write(new File(root, "x/.lua"), "DOTNAME");
		write(new File(root, "x/y/lua"), "NOEXT");
		write(new File(root, "X.LUA"), "UPPER");
		return root;
	}

	@Test
	public void writesHeaderAndEveryLuaFile() throws Exception {
		File root = tree();
		assertTrue(run(root).endsWith("write object success!"));
		String loader = Files.readString(new File(root, "StaticDataLoader.lua").toPath());
		assertTrue(loader.startsWith(HEADER));
		assertTrue(loader.contains("StaticDataLoader.a = {1}\n"));
		assertTrue(loader.contains("StaticDataLoader.b = {2}\n"));
		for (String other : new String[] { "TXT", "DOTNAME", "NOEXT", "UPPER" })
			assertFalse(other, loader.contains(other));
	}

	@Test
	public void secondRunLeavesOutTheFirstRunsOutput() throws Exception {
		File root = tree();
		File loader = new File(root, "StaticDataLoader.lua");
		run(root);
		String first = Files.readString(loader.toPath());
		// Output only matches if the first run's StaticDataLoader.lua is not read back as input.
		run(root);
		assertEquals(first, Files.readString(loader.toPath()));
	}

	@Test
	public void saysWriteFailedWhenTheOutputCannotBeWritten() throws Exception {
		File root = tree();
		// A directory in place of the output file makes the write fail.
		new File(root, "StaticDataLoader.lua").mkdir();
		assertTrue(run(root).contains("write object failed"));
	}
}

/*
 * Gathers the text of every .lua file under the working directory and writes it, after a fixed Lua
 * header, into StaticDataLoader.lua in that directory. main resolves the start folder, getLua
 * walks it recursively and hands each match to readLuaCnt, and readLuaCnt appends the file's text
 * to the shared static list luaStr. writeToFile has to run after the scan, because it writes only
 * what the list holds at that moment.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class luaDataLoader {

	public static ArrayList<String> luaStr= new ArrayList<String>();
	
	public static void main(String[] args) throws Exception {
		
		File directory = new File("");
		// Canonicalising the empty path yields the process's current working directory.
		String filepath = directory.getCanonicalPath(); 
		// The scan leaves out the StaticDataLoader.lua that an earlier run wrote here.
		getLua(filepath);
		writeToFile();
	} 
	
	static void getLua(String filePath) throws Exception{
        File file = new File(filePath);
        File[] files = file.listFiles();
        // A folder that cannot be listed (no read permission) is named and skipped, not a crash.
        if(files == null){
            System.out.println("skipped, cannot list "+filePath);
            return;
        }
        for(File _file : files){
            if(_file.isDirectory()){
                getLua(_file.getAbsolutePath());  //递归调用
                // Printed after the recursive call returns, so the deepest folders are reported
                // first.
                System.out.println("显示"+filePath+"下所有子目录及其文件"+_file.getAbsolutePath());
            }else{
            	String fileName = _file.getName();
    	    	// Needs a dot that is not the first character, so "a.lua" matches but a file named
    	    	// just ".lua" does not; the match is case-sensitive.
    	    	if ((fileName.lastIndexOf(".") != -1) && (fileName.lastIndexOf(".") != 0)) {
    	    		String exStr = fileName.substring(fileName.lastIndexOf(".")+1);
    	    		// Comparing canonical files catches the output file even when it is reached
    	    		// through a different path spelling.
    	    		if(exStr.equals("lua") && !_file.getCanonicalFile().equals(new File("StaticDataLoader.lua").getCanonicalFile())){
    	    			readLuaCnt(_file);
    	    		}
    	    	}
            }
        }
	}
	
	public static void readLuaCnt(File f) throws Exception{
        String tempString = null;
        String luaString = "";
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(f.getAbsolutePath()), "utf-8");
        reader = new BufferedReader(inputStreamReader);
        while ((tempString = reader.readLine()) != null) {
        	// Every line is re-terminated with "\n", so CRLF endings become LF and a missing final
        	// newline is added.
        	luaString += tempString + "\n";
        }
        reader.close();
        // Files are appended in listFiles order, which is not guaranteed to be sorted.
        luaStr.add(luaString);
	}
	
	public static void writeToFile(){
        File file = new File("StaticDataLoader.lua");
        try {
            String luaString = "--静态数据加载器\n" +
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
            for (int k=0;k<luaStr.size();k++){
            	// Each file's text gets one more "\n", leaving a blank line between chunks.
            	luaString += luaStr.get(k) +"\n";
            }
            // FileOutputStream replaces any existing StaticDataLoader.lua rather than appending to
            // it.
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); 
            BufferedWriter writer = new BufferedWriter(write); 
            writer.write(luaString);
            
            writer.close();
            System.out.println("write object success!");
        } catch (IOException e) {
            System.out.println("write object failed");
            e.printStackTrace();
        }

    }
}

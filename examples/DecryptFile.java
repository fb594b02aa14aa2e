import com.milenex.ref.cookrecworldrus.Decrypter;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the file named on the command line, decrypts it and prints the text.
 */
public class DecryptFile {

    public static void main(String[] args) throws Exception {
        byte[] data = Files.readAllBytes(Paths.get(args[0]));
        System.out.println(new Decrypter().decrypt(data));
    }
}

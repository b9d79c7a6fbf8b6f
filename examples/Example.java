import java.io.File;

import javax.swing.JFileChooser;

import com.beldano.util.AbstractFileSystemView;
import com.beldano.util.LocalFileSystem;
import com.lannovan.client.StatusItem;
import com.lannovan.client.StatusItemDispatcher;

/**
 * Starts both libraries: a JFileChooser over the folder named on the command line, served by the
 * stand-in LocalFileSystem, and a StatusItemDispatcher that prints the chosen file.
 */
public class Example {

    public static void main(String[] args) {
        StatusItemDispatcher dispatcher = new StatusItemDispatcher();
        dispatcher.registerStatusItem("chosen", new StatusItem() {
            public void updateStatus(String key, String value) {
                System.out.println(key + ": " + value);
            }

            public void clearStatus(String key) {
                System.out.println(key + ": (none)");
            }
        });
        JFileChooser chooser = new JFileChooser(
            new AbstractFileSystemView(new LocalFileSystem(new File(args[0]))));
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            dispatcher.updateStatus("chosen", chooser.getSelectedFile().getPath());
        } else {
            dispatcher.clearStatus("chosen");
        }
        dispatcher.exit();
    }
}

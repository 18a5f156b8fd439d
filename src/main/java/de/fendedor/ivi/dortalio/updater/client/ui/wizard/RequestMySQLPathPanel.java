/*
 * Asks for the path of the MySQL executable, filled in beforehand from the shared Configuration. A
 * folder button opens a file chooser limited to .exe files, and a text with a link opens the MySQL
 * download page in the desktop browser. OK passes the path text to the controller's
 * verifyMySQLPath; Abbrechen notifies the controller and ends the JVM. All controls sit in one
 * wrapping column, with the path field and browse button sharing a row.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.UpdaterApp;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.FileChooser;

import net.miginfocom.layout.ConstraintParser;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tbee.javafx.scene.layout.MigPane;

public class RequestMySQLPathPanel extends WizardPanel
{
    private final static Logger logger = LoggerFactory.getLogger(RequestMySQLPathPanel.class);
    private final Configuration config = Configuration.getInstance();

    protected Label titleLabel = new Label("DortaLio Updater konfigurieren");
    protected Label contentLabel = new Label("Bitte geben Sie den MySQL-Pfad an (mysql.exe):");

    /**
     * The stored executable path is read once when the panel is built; later changes to the
     * configuration do not update the field.
     */
    private TextField pathTextField = new TextField(config.getDbMySqlExePath());
    private Button browseButton = new Button();

    private static final String MYSQL_URL = "http://dev.mysql.com/downloads/mysql/5.5.html#downloads";

    private TextFlow linkLabel = new TextFlow();
    private Button cancelButton = new Button("Abbrechen");
    private Button approveButton = new Button("OK");

    public RequestMySQLPathPanel(ClientWindow parent)
    {
        super(parent);
        initComponents();
    }

    @Override
    protected void initComponents()
    {
        setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx, wrap 1"));
        titleLabel.setStyle("-fx-font-size: 20px;");

        FontIcon icon = new FontIcon(FontAwesome.FOLDER_OPEN_O);
        browseButton.setGraphic(icon);
        browseButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                FileChooser chooser = new FileChooser();
                // The filter only narrows what the dialog lists, and a path typed by hand is not
                // checked against it.
                FileChooser.ExtensionFilter exeFileFilter = new FileChooser.ExtensionFilter("Ausführbare Dateien (*.exe)", "*.exe");
                chooser.getExtensionFilters().add(exeFileFilter);
                File exeFile = chooser.showOpenDialog(parent.getStage());
                // A cancelled dialog returns null, so the current text stays.
                if(exeFile != null)
                {
                    pathTextField.setText(exeFile.getAbsolutePath());
                }
            }
        });

        // The hand cursor covers the whole text flow, matching the handler below that makes the
        // entire text clickable, not only the link.
        linkLabel.setCursor(Cursor.HAND);
        Text text = new Text("Sollte MySQL nicht installiert sein, können Sie die Software hier herunterladen: ");
        Hyperlink link = new Hyperlink(MYSQL_URL);
        // The handler runs on mouse press rather than on the hyperlink's action event and opens
        // the page through the application's desktop services.
        link.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                UpdaterApp.getDesktop().showDocument(MYSQL_URL);
            }
        });
        // The explanation text and the hyperlink flow inline as one paragraph that can wrap.
        linkLabel.getChildren().addAll(new Node[]{text, link});
        // Pressing anywhere on the explanation text opens the same page as the link.
        linkLabel.setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent e)
            {
                UpdaterApp.getDesktop().showDocument(MYSQL_URL);
            }
        });

        cancelButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent e)
            {
                parent.getController().notifyCanceled();
                // The JVM exits right after the controller is told, so the wizard does not go on.
                System.exit(0);
            }
        });

        approveButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                // Passes the text as typed or chosen, without checking here that the file exists.
                parent.getController().verifyMySQLPath(pathTextField.getText());
            }
        });

        add(titleLabel);
        add(contentLabel);
        // split 2 puts the path field and the browse button in one cell, and pushx lets the field
        // take the spare width.
        add(pathTextField, "split 2,growx, pushx");
        add(browseButton);
        add(linkLabel);

        // Both buttons share size group sg1, so they get equal width, and the row is
        // right-aligned.
        MigPane buttonPane = new MigPane("ins 0", "[sg sg1][sg sg1]");
        buttonPane.add(approveButton, "grow");
        buttonPane.add(cancelButton, "grow");
        add(buttonPane, "span, right");
        // The pushing empty label keeps the controls at the top of the panel.
        add(new Label(), "push");
    }
}

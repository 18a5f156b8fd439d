/*
 * Asks for a temporary directory for downloads, defaulting to "tmp" under the current working
 * directory. A folder button opens a directory chooser that writes the chosen path into the text
 * field. OK hands the field's text to the controller's verifyDownloadPath; Abbrechen notifies the
 * controller and ends the JVM. The layout uses fixed grid cells instead of wrapping.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;

import net.miginfocom.layout.ConstraintParser;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

public class RequestDownloadPathPanel extends WizardPanel {
    protected Label titleLabel = new Label("DortaLio Updater konfigurieren");
    protected Label contentLabel = new Label("Bitte wählen Sie ein temporäres Verzeichnis für die Downloads aus:");
    /**
     * The default is resolved against the working directory at construction, whether or not that
     * directory exists.
     */
    private TextField pathTextField = new TextField(new File(".", "tmp").getAbsolutePath());
    private Button browseButton = new Button();
    private Button cancelButton = new Button("Abbrechen");
    private Button approveButton = new Button("OK");

    public RequestDownloadPathPanel(ClientWindow parent)
    {
        super(parent);
        initComponents();
    }

    @Override
    protected void initComponents()
    {
        setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx"));
        // Four columns with 15-pixel gaps on both outer edges and between columns.
        setColumnConstraints(ConstraintParser.parseColumnConstraints("15[]15[]15[]15[]15"));
        titleLabel.setStyle("-fx-font-size: 20px;");

        FontIcon icon = new FontIcon(FontAwesome.FOLDER_OPEN_O);
        browseButton.setGraphic(icon);
        browseButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent e)
            {
                DirectoryChooser chooser = new DirectoryChooser();

                // parent window
                File directory = chooser.showDialog(parent.getStage());
                // If the dialog is closed without a choice it returns null, and the text field
                // keeps its current path.
                if(directory != null)
                {
                    pathTextField.setText(directory.getAbsolutePath());
                }
            }
        });

        cancelButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent e)
            {
                parent.getController().notifyCanceled();
                System.exit(0);
            }
        });
        approveButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent e)
            {
                // Passes whatever the field holds, typed or chosen, without checking it here.
                parent.getController().verifyDownloadPath(pathTextField.getText());
            }
        });

        // Cell arguments are column, row, column span and row span: the title, text and path field
        // span columns 0 to 2, and the browse button fills column 3 on the path row.
        add(titleLabel, "cell 0 0 3 1");
        add(contentLabel, "cell 0 1 3 1");
        add(pathTextField, "grow, cell 0 2 3 1");
        add(browseButton, "cell 3 2 1 1");

        // Abbrechen sits in column 0 and OK in column 2 on the last row, so column 1 stays empty
        // between them.
        add(cancelButton, "growx 50, cell 0 3 1 1");
        add(approveButton, "growx 50, cell 2 3 1 1");
    }
}

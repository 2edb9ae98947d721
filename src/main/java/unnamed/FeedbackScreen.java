/*
 * Collects a name, an e-mail address and a message, stores the first two in ProgramOptions, and
 * posts a plain-text report over HTTP. The constructor pre-fills the fields from the stored
 * options. onCommand saves them and shows a WaitScreen carrying a FeedbackCallback, and the static
 * postFeedback reads the screen's fields to build the request body. When the send-data toggle is
 * on, the body also includes system info, every option, the download directories and the log
 * records.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 *  Scrollable feedback screen.
 */
public final class FeedbackScreen extends ScrollableItemList
{
    private InputField     nameField = new InputField(), 
                           emailField = new InputField(),
                           messageField = new InputField();
    private ToggleButton   sendDataCheck = new ToggleButton();
    /**
     * Shared options instance; the debug.username and debug.email keys written in onCommand are
     * the ones the constructor reads back.
     */
    private ProgramOptions settings = ProgramOptions.getInstance();
    
    public FeedbackScreen()
    {
        /* Commands */
        setSoftKeys(LocalizationSupport.getMessage("cmd.back"), LocalizationSupport.getMessage("cmd.send"));
        
        /* Title */
        setTitle(LocalizationSupport.getMessage("window.feedback.title"));
        
        /* Name */
        nameField.setHeader(LocalizationSupport.getMessage("window.feedback.name"));    
        if (settings.contains("debug.username"))
            nameField.setText(settings.getString("debug.username"));
        addItem(nameField);
        
        /* E-mail */
        emailField.setHeader(LocalizationSupport.getMessage("window.feedback.email"));    
        if (settings.contains("debug.email"))
            emailField.setText(settings.getString("debug.email"));        
        addItem(emailField);
        
        /* Message */
        messageField.setHeader(LocalizationSupport.getMessage("window.feedback.message"));    
        addItem(messageField);
    
        /* Send additional data */
        sendDataCheck.setText(LocalizationSupport.getMessage("window.feedback.senddata"));
        // Sending the extra diagnostic data is switched on by default.
        sendDataCheck.setToggled(true);
        addItem(sendDataCheck);
    }
  
    /**
     * Writes the string's UTF-8 bytes with no line end; if that encoding is unsupported, print
     * writes the string in the platform's default encoding instead.
     */
    private final static void writeUtf8(final PrintStream out, final String data)
    {
        try
        {
            out.write(data.getBytes("UTF-8"));
        } 
        catch (Exception e)
        {
            /* Fall back to the default encoding */
            out.print(data);
        }
    }
    
    private final void writeLine(final PrintStream out, final String data)
    {
        writeUtf8(out, data);
        out.println();
    }
    
    /* Send and save user name and E-mail address. */
    protected final void onCommand()
    {
        /* Remember name and e-mail */
        settings.setString("debug.username", nameField.getText());
        settings.setString("debug.email", emailField.getText());        

        /* Show wait screen */
        ScreenManager.showScreen(new WaitScreen(LocalizationSupport.getMessage("window.sendfeedback.title"), 
                                               LocalizationSupport.getMessage("msg.wait.sendfeedback"), 
                                               null, LocalizationSupport.getMessage("cmd.hide"), 
                                               new FeedbackCallback(this), true));    
    }
    
    protected final void onClose()
    {
        /* Pop input screen */
        DMMobile.getScreenManager().popScreen();
        
        super.onClose();
    }    
    
    /* Feedback implementation */
    final static void postFeedback(final FeedbackScreen feedback)
    {
        String        url = null;
        HttpConnection connection = null;
        PrintStream   out = null;

        url = ProgramOptions.getInstance().getDefaultString("debug.sendlogurl");
        
        try 
        {
            OutputStream stream = null;
                                        
            // Opening and writing happen inside the try, so any failure, including a malformed
            // URL, surfaces as a single AppException naming the URL.
            connection = (HttpConnection)Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);            
            stream = connection.openOutputStream();            
            out = new PrintStream(stream);
                    
            String message = feedback.messageField.getText();
            
            // The first line works as a subject: the platform and application version in brackets,
            // followed by the start of the message.
            out.print("[" + System.getProperty("microedition.platform") + ", " + DMMobile.getVersion() + "] ");
            
            /* Add message beginning to output and subject */
            writeUtf8(out, message.substring(0, Math.min(79, message.length())));
            // The ellipsis marks truncation. A 100-character message gives 79 characters and then
            // ..., since min(79, 99) is 79. A 79-character message gives min(79, 78) = 78 and no
            // ellipsis, and an empty message gives -1 and no ellipsis.
            out.println((Math.min(79, message.length() - 1) == 79) ? "..." : "");
            
            /* Add E-mail address and name */
            out.println("Name: "); feedback.writeLine(out, feedback.nameField.getText());
            out.println("E-mail: "); feedback.writeLine(out, feedback.emailField.getText());
                        
            /* Message */
            out.println("Message:"); feedback.writeLine(out, message);
            
            if (feedback.sendDataCheck.isToggled())
            {
                /* Info */
                out.println();
                out.println("System info:\n");        
                String[] info = VersionUtils.getSystemInfo();
                for (int i = 0; i < info.length; i++)
                    feedback.writeLine(out, info[i]);
                out.println("\nOptions:\n");        
                /* Options */
                ProgramOptions.getInstance().exportToStream(out);
                /* Directories */            
                out.println("\nDirectories:\n");
                // Calling getDefaultDirectory here opens the download directory if it is not open
                // yet.
                out.print("Default directory: "); feedback.writeLine(out, DefaultPaths.getDefaultDirectory());
                out.print("Special directories: ");
                Enumeration e = DefaultPaths.getSpecialDirectories();
        
                // Used as a set: the special-directory enumeration repeats a directory once per
                // extension, and only the first occurrence of each is written.
                Hashtable h = new Hashtable();
                while (e.hasMoreElements())
                {
                    String dir = (String)e.nextElement();
                    if (!h.containsKey(dir))
                    {
                        writeUtf8(out, dir + " ");
                        h.put(dir, new Object());
                    }
                }            
                /* Directory version */            
                String versionString = DMMobile.getDirectory().getVersion();
                out.println("\n\nDirectory version: " + versionString);
            
                /* Log */
                out.println();
                out.println("Log records:\n");
                // Log records are written directly to the connection's raw output stream, and only
                // when the sink is a LogSink.
                if (Logger.getSink() instanceof LogSink)
                    ((LogSink)Logger.getSink()).writeTo(stream);
            }
            
            // Reading the response code completes the request. Any status outside 200 to 299, for
            // example 302 (302 / 100 = 3), becomes an IOException and then the AppException below.
            if ((connection.getResponseCode() / 100) != 2)
                throw new IOException("Server response: " + connection.getResponseMessage());
          }
        catch (Exception e)
        {
            // Every failure, including a non-2xx status, is rethrown as an AppException with code
            // 0.
            throw new AppException(e, "FeedbackScreen", "doSendFeedback", "Could not send feedback to " + url, 0);
        }
        finally
        {
            try
            {
                // Closing the PrintStream also closes the connection's output stream; each close
                // has its own try, so a failure here still lets the connection close.
                if (out != null)
                    out.close();
            }  
            catch (Exception e)
            {
                Logger.error("[FeedbackScreen.doSendFeedback()] Cleanup: " + e.toString());
            }
    
            try
            {
                if (connection != null)
                    connection.close();
            }
            catch (Exception e)
            {
                Logger.error("[FeedbackScreen.doSendFeedback()] Cleanup: " + e.toString());
            }
        }
    } 
}

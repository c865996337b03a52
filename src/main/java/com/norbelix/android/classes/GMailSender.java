/*
 * Sends one HTML e-mail over authenticated SMTP. Callers fill in the recipients, sender, subject
 * and body through the setters, then call send(). send() checks these fields and builds a new
 * JavaMail Session that uses this object as its Authenticator. The credentials given to the
 * constructor are then returned whenever the session asks to log in.
 */
package com.norbelix.android.classes;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Invia una mail HTML via SMTP (JavaMail) con l'account della casella in uscita;
 * STARTTLS viene usato quando il server lo offre.
 */
public class GMailSender extends Authenticator {

    public static final String SMTP_HOST = "smtp.mail.example";
    public static final int SMTP_PORT = 587;

    private final String user;
    private final String password;
    private String[] to;
    private String from;
    private String subject;
    private String body;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // JavaMail calls this because mail.smtp.auth is true and the session was created with this
        // object as its authenticator.
        return new PasswordAuthentication(user, password);
    }

    /**
     * Restituisce false se mancano destinatari, mittente o testo; gli errori SMTP
     * arrivano al chiamante come eccezioni.
     */
    public boolean send() throws Exception {
        // An empty subject is accepted, but a null one is not. The body and the sender must be
        // non-empty, and there must be at least one recipient.
        if (to == null || to.length == 0 || from == null || from.equals("")
                || subject == null || body == null || body.equals(""))
            return false;

        Properties props = new Properties();
        props.put("mail.smtp.host", SMTP_HOST);
        props.put("mail.smtp.port", String.valueOf(SMTP_PORT));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // Connection and read timeouts are given in milliseconds, so 10000 is ten seconds each.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");

        // getInstance builds a fresh Session on every send, carrying these properties and this
        // authenticator.
        Session session = Session.getInstance(props, this);
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from));
        InternetAddress[] addressTo = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++)
            addressTo[i] = new InternetAddress(to[i]);
        msg.setRecipients(Message.RecipientType.TO, addressTo);
        msg.setSubject(subject, "UTF-8");
        msg.setContent(body, "text/html; charset=UTF-8");
        // Transport.send connects, authenticates and sends, blocking until the server answers. It
        // throws a MessagingException on failure, so it has to run off the main thread.
        Transport.send(msg);
        return true;
    }
}

/*
 * Reads a JAAS login configuration file, whose path comes from the system property
 * weblogic.security.jaas.Policy, and hands its entries to callers by application name. The file is
 * parsed lazily on the first getAppConfigurationEntry call: init turns the path into a URL and
 * opens it, and readConfig tokenizes it with a StreamTokenizer. Each parseLoginEntry call then
 * consumes one "name { module flag key=value ...; ... };" block, using match and peek over the
 * single token held in lookahead. Parsed entries live in the configuration map until the instance
 * is discarded, because refresh does nothing.
 */
package com.garnetor.security.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/** 
 * implementation of default JAAS Configuration file  
 */
public class WeblogicConfigFile extends Configuration
{

    private StreamTokenizer st;
    /**
     * Type of the current, not yet consumed token; match and peek read it, and match and nextToken
     * advance it.
     */
    private int lookahead;
    /**
     * Counts end-of-line tokens skipped by nextToken; no method in this class reads it.
     */
    private int linenum;
    /**
     * Maps each application name to a LinkedList of AppConfigurationEntry in file order.
     */
    private HashMap configuration;
    private boolean testing = false;
    private boolean initialized = false;

    public WeblogicConfigFile()
    {
        if (testing) System.out.println("WeblogicConfigFile created--------------------");
    }

    private void init() throws IOException
    {
        if (this.initialized) return;
        // The map is recreated before each parse attempt, so a failed attempt leaves initialized
        // false and the next lookup re-reads the file into a fresh map.
        this.configuration = new HashMap();

        try
        {
            // If the property is unset, new File(null) throws NullPointerException, which the
            // catch below turns into an IOException.
            String configFileName = System.getProperty("weblogic.security.jaas.Policy");
            URL configUrl = new File(configFileName).toURL();
            init( configUrl);
            this.initialized = true;
        }
        catch (Exception e)
        {
            // Any failure, including a syntax error raised while parsing, is reported with this
            // one message.
            throw new IOException("error initiating JAAS");
        }
    }

    private void init( URL url) throws IOException
    {
        InputStreamReader cfr = new InputStreamReader(getInputStream(url));
        readConfig(cfr);
        cfr.close();
    }

    /**
     * Retrieve a AppConfigurationEntry[] of options for 
     * a specific application.
     */
    public AppConfigurationEntry[] getAppConfigurationEntry(String appName)
    {
        // getAppConfigurationEntry cannot throw IOException, so an initialisation failure is
        // rethrown as an unchecked SecurityException.
        if (!this.initialized)
        {
            try
            {
                init();
            }
            catch (IOException ioe)
            {
                System.out.println("WeblogicConfigFile getAppConfiguration ERROR -----------");
                throw new SecurityException(ioe.getMessage());
            }
        }
        LinkedList l = (LinkedList) configuration.get(appName);
        // An unknown name gives null, and so does a block with no modules, such as "App { };".
        if (l == null || l.size() == 0)
        {
            if (testing) System.out.println("WeblogicConfigFile getAppConfiguration rets null");
            return null;
        }
        AppConfigurationEntry[] result = new AppConfigurationEntry[l.size()];
        if (testing) System.out.println("WeblogicConfigFile getAppConfiguration has: " + l.size());
        Iterator iter = l.iterator();
        int count = 0;
        while (iter.hasNext())
        {
            AppConfigurationEntry ace = (AppConfigurationEntry) iter.next();
            // Each returned element is a new AppConfigurationEntry built from the stored entry's
            // module name, flag and options.
            result[count] = new AppConfigurationEntry(ace.getLoginModuleName(), ace.getControlFlag(), ace.getOptions());
            if (testing) System.out.println(count + ". ------WeblogicConfigFile getAppConfigurationEntry: " + ace.getLoginModuleName());
            count++;
        }
        return result;
    }

    /**
     * Does nothing; the configuration is read only once.
     */
    public void refresh()
    {  // not implemented yet
    }

    /**
     * Read the Configuration from a reader
     */
    private void readConfig(Reader r) throws IOException
    {
        boolean first = true;

        if (!(r instanceof BufferedReader))
            r = new BufferedReader(r);
        this.st = new StreamTokenizer(r);
        this.st.quoteChar('"');
        this.st.lowerCaseMode(false);
        this.st.slashSlashComments(true);
        this.st.slashStarComments(true);
        this.st.eolIsSignificant(true);
        // The first token is read before the loop; each parseLoginEntry call leaves lookahead on
        // the token after its closing ";", so the loop sees EOF only between blocks.
        this.lookahead = nextToken();

        while (this.lookahead != StreamTokenizer.TT_EOF)
        {
            if (testing)
            {
                System.out.print("\tReading next config entry: ");
            }
            parseLoginEntry();
        }
    }

    /**
     * Login Entries read from the configuration file are passed to this
     * method to determine their status
     */
    private void parseLoginEntry() throws IOException
    {
        LinkedList configEntry = new LinkedList();

        // The current token must be the application name; its text is taken before advancing to
        // the expected "{".
        String appName = st.sval;

        this.lookahead = nextToken();
        if (testing) System.out.println("appName = " + appName);

        match("{");
        // Create a list of all Login Modules
        // for this application
        while (!peek("}"))
        {
            String loginModule;
            AppConfigurationEntry.LoginModuleControlFlag controlFlag;
            HashMap options;

            // read the entries for a specific Login Module
            options = new HashMap();
            loginModule = match("module class name");
            String flag = match("controlFlag");
            // Flags are compared case-insensitively, so "required" and "Required" both map to
            // REQUIRED; any other word is rejected.
            if (flag.equalsIgnoreCase("REQUIRED"))
            {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
            }
            else if (flag.equalsIgnoreCase("REQUISITE"))
            {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
            }
            else if (flag.equalsIgnoreCase("SUFFICIENT"))
            {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
            }
            else if (flag.equalsIgnoreCase("OPTIONAL"))
            {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
            }
            else
            {
                throw new IOException("Configuration Error:\n\tInvalid control flag, ");
            }
            // Options are read as key = value pairs until ";"; a repeated key keeps the last
            // value.
            while (!peek(";"))
            {
                // key to input token as option
                String key = match("option key");
                match("=");
                String value = match("option value");
                options.put(key, value);
            }
            // Consumes the ";" that ends this module's line.
            this.lookahead = nextToken();
            if (testing)
            {
                System.out.print(    "\t\t" + loginModule + ", " + flag );
                for (Iterator iter = options.keySet().iterator(); iter.hasNext(); )
                {
                    String option = (String) iter.next();

                    System.out.print(", " + option + "=" + options.get(option) );
                }
                System.out.println( "");
            }
            // For "App { LoginModule required debug=true; };" one entry is added, with module
            // "LoginModule", flag REQUIRED and options {debug=true}.
            configEntry.add(new AppConfigurationEntry(loginModule, controlFlag, options));
        }    // end while
        match("}");
        match(";");

        // add this configEntry to the overall
        // configuration for this appName
        if (configuration.containsKey(appName))
        {
            // A second block for the same application name fails the whole parse.
            throw new IOException("Configuration Error:");
        }
        configuration.put(appName, configEntry);
        if (testing) System.out.println("\t\t***Added entry for " + appName + " to overall configuration***");
    }

    /**
     * Checks that lookahead is the expected kind of token, advances past it, and returns its text
     * for word or quoted tokens and null for punctuation.
     */
    private String match(String expect) throws IOException
    {
        String tstr = null;

        switch (this.lookahead)
        {

            case StreamTokenizer.TT_EOF:
                // Input that ends where a token is still expected is an error.
                throw new IOException("Configuration Error:\n\tExpected ");

            case '{':
                if (expect.equalsIgnoreCase("{"))
                {
                    this.lookahead = nextToken();
                }
                else
                {
                    throw new IOException("Configuration Error:\n\tLine ");
                }
                break;
            case '=':
                if (expect.equalsIgnoreCase("="))
                {
                    this.lookahead = nextToken();
                }
                else
                {
                    throw new IOException("Configuration Error:\n\tLine ");
                }
                break;
            case '}':
                if (expect.equalsIgnoreCase("}"))
                {
                    this.lookahead = nextToken();
                }
                else
                {
                    throw new IOException("Configuration Error:\n\tLine ");
                }
                break;
            case StreamTokenizer.TT_WORD:
            // StreamTokenizer reports a quoted string with the quote character as its type, so
            // quoted and bare words are treated the same.
            case '"':
                if (expect.equalsIgnoreCase("module class name")
                    || expect.equalsIgnoreCase("controlFlag")
                    || expect.equalsIgnoreCase("option key")
                    || expect.equalsIgnoreCase("option value"))
                {
                    tstr = this.st.sval;
                    this.lookahead = nextToken();
                }
                else
                {
                    throw new IOException("Configuration Error:\n\tLine ");
                }
                break;
            case ';':
                if (expect.equalsIgnoreCase(";"))
                {
                    this.lookahead = nextToken();
                }
                else
                {
                    throw new IOException("Configuration Error:\n\tLine ");
                }
                break;
            default:
                // Any other token type, including numbers, which StreamTokenizer parses by
                // default, is a syntax error.
                throw new IOException("Configuration Error:\n\tLine ");
        }
        return tstr;
    }

    /**
     * Tests the current token without consuming it; word tokens and EOF always give false.
     */
    private boolean peek(String expect)
    {
        boolean matches = false;

        switch (this.lookahead)
        {
            case '{':
                if (expect.equalsIgnoreCase("{"))
                {
                    matches = true;
                }
                break;
            case '}':
                if (expect.equalsIgnoreCase("}"))
                {
                    matches = true;
                }
                break;
            case ',':
                if (expect.equalsIgnoreCase(","))
                {
                    matches = true;
                }
                break;
            case ';':
                if (expect.equalsIgnoreCase(";"))
                {
                    matches = true;
                }
                break;
        }

        return matches;
    }

    private int nextToken() throws IOException
    {
        int ttype;

        // Line ends are swallowed here, so match and peek never see TT_EOL.
        while ((ttype = this.st.nextToken()) == StreamTokenizer.TT_EOL)
        {
            this.linenum += 1;
        }
        return ttype;
    }

    private InputStream getInputStream(URL url) throws IOException
    {
        if ("file".equals(url.getProtocol()))
        {
            // For file URLs the path is opened directly, after turning '/' into the platform
            // separator; other protocols go through openStream.
            String path = url.getFile().replace('/', File.separatorChar);
            return new FileInputStream(path);
        }
        else return url.openStream();
    }

}

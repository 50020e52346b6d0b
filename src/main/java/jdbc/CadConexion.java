package jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The connection shared by the forms for one transaction. The settings are the system properties
 * jdbc.url, jdbc.usuario and jdbc.clave.
 */
public class CadConexion
{
    /**
     * Null until conectar() and again after close().
     */
    private static Connection conn;

    /**
     * A new connection of its own, made from the settings.
     */
    public static Connection nuevaConexion() throws SQLException
    {
        // The properties are read on every call, so changing jdbc.url affects the next connection.
        // Defaults apply when a property is unset.
        return DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/postgres"),
                System.getProperty("jdbc.usuario", "postgres"), System.getProperty("jdbc.clave", ""));
    }

    public static void conectar() throws SQLException
    {
        conn = nuevaConexion();
    }

    public static Connection getConn()
    {
        return conn;
    }

    public static void autocommit(boolean autocommit) throws SQLException
    {
        // Needs conectar() first; with conn null this throws NullPointerException.
        conn.setAutoCommit(autocommit);
    }

    public static void commit() throws SQLException
    {
        conn.commit();
    }

    /**
     * Does nothing when conectar() failed, so the error that it gave is the one reported.
     */
    public static void rollback() throws SQLException
    {
        if (conn != null) {
            conn.rollback();
        }
    }

    public static void close() throws SQLException
    {
        if (conn != null) {
            conn.close();
            // Cleared so a second close() or a later rollback() does nothing.
            conn = null;
        }
    }
}

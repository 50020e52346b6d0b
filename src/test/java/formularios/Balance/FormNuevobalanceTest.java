/*
 * Each test reloads the schema from /esquema.sql and empties the tables, opens FormNuevobalance on
 * the event thread, and drives it with synthetic key presses and button clicks queued through
 * invokeLater. Because those run asynchronously, esperar polls until a window, component or field
 * value appears. Results are checked by querying through the test's own connection. The form's
 * controls are reached as static fields, so only one form may be open at a time, and cerrar
 * disposes every window after each test.
 */
package formularios.Balance;

import Model.UsuarioVO;
import Util.DialogoAviso;
import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import jdbc.CadConexion;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Drives the dialog through its buttons and keys against the PostgreSQL named by jdbc.url.
 */
public class FormNuevobalanceTest
{
    /**
     * SQL that yields today's date as dd/mm/yyyy text, so inserted rows carry the current date in
     * the same text form as the stored dates.
     */
    private static final String HOY = "to_char(now(), 'dd/mm/yyyy')";
    private Connection con;

    @Before
    public void limpiar() throws Exception {
        // A separate connection from CadConexion's shared one, so the form's rows are seen here
        // only after they are committed.
        con = CadConexion.nuevaConexion();
        sql(new String(getClass().getResourceAsStream("/esquema.sql").readAllBytes(), StandardCharsets.UTF_8));
        // Every table is emptied so max() returns 0 and a save in any test gets id 1.
        sql("DELETE FROM listadobalances_detalle; DELETE FROM listadobalances; DELETE FROM ingresoegreso;"
                + "DELETE FROM usuario; DELETE FROM flujo_caja_cuenta; DELETE FROM flujo_caja_banco");
    }

    @After
    public void cerrar() throws Exception {
        for (Window w : Window.getWindows()) {
            // invokeAndWait lets disposal finish, including the JFrame parent made in abrir,
            // before the next test opens a form.
            SwingUtilities.invokeAndWait(w::dispose);
        }
        con.close();
    }

    @Test
    public void abrirProponeElSiguienteCodigo() throws Exception {
        // The highest id is 40, so the form must propose 41.
        sql("INSERT INTO listadobalances VALUES (40, '01/11/2026', 1, 11, 2026, 0, 0)");
        abrir();
        assertEquals("41", FormNuevobalance.txtLib_id.getText());
        assertEquals("", FormNuevobalance.txtLib_observacion.getText());
    }

    @Test
    public void guardarConF5EscribeElBalanceDelUsuario() throws Exception {
        // One cash movement of 500 and 120, and a bank with a padded lowercase name in currency 2
        // with balance 1500.5.
        sql("INSERT INTO usuario VALUES (1, 0); INSERT INTO ingresoegreso VALUES (" + HOY + ", 1, 1, 500, 120, 0);"
                + "INSERT INTO flujo_caja_banco VALUES (3, ' banco uno ', 2); INSERT INTO flujo_caja_cuenta VALUES (3, 1500.5, 0)");
        FormNuevobalance f = abrir();
        // The user id 7 passed here is the value expected in lib_usuariocarga.
        f.Login(7, true, new UsuarioVO());
        SwingUtilities.invokeAndWait(() -> {
            // JMonthChooser counts months from 0, so 2 is March and lib_mes is expected to be 3.
            buscar(f, JMonthChooser.class, null).setMonth(2);
            buscar(f, JYearChooser.class, null).setYear(2025);
        });
        tecla(FormNuevobalance.btnGuardar, KeyEvent.VK_F5);
        pulsar(mostrado(DialogoAviso.class), "ACEPTAR");
        assertEquals("OPERACION CONFIRMADA", mensaje());
        String hoy = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // Id 1 comes from max 0 plus 1, then today, user 7, month 3, year 2025 and two zeros.
        assertEquals(Arrays.asList("1|" + hoy + "|7|3|2025|0|0"), filas("SELECT * FROM listadobalances"));
        // Ordered by currency: the cash line is 500 − 120 = 380.00, the bank line keeps 1500.50
        // with its name trimmed and upper-cased, and the observation is empty text, not NULL,
        // which would show as "null".
        assertEquals(Arrays.asList("1|FLUJO DE CAJA|1|CAJA CHICA|380.00|0.00||0", "1|FLUJO DE CAJA|2|BANCO UNO|1500.50|0.00||0"),
                filas("SELECT * FROM listadobalances_detalle ORDER BY libd_moneda"));
    }

    @Test
    public void guardarNoEscribeNadaSiSeCancelaOFalla() throws Exception {
        abrir();
        // Clicking the button labelled F5 GUARDAR takes the mouse path instead of a key.
        pulsar(FormNuevobalance.btnGuardar.getParent(), "F5 GUARDAR");
        pulsar(mostrado(DialogoAviso.class), "CANCELAR");
        // An empty task on the event thread waits until the cancel has been handled before the
        // count.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(Arrays.asList("0"), filas("SELECT count(*) FROM listadobalances"));

        // The sum overflows the detail's credit column, after the header has been inserted.
        sql("INSERT INTO usuario VALUES (1, 0); INSERT INTO ingresoegreso VALUES (" + HOY + ", 1, 1, 9999999999999, 0, 0),"
                + "(" + HOY + ", 1, 1, 9999999999999, 0, 0)");
        tecla(FormNuevobalance.btnGuardar, KeyEvent.VK_ENTER);
        pulsar(mostrado(DialogoAviso.class), "ACEPTAR");
        // The database error reaches the user through the JOptionPane text.
        assertTrue(mensaje().contains("numeric field overflow"));
        // No header survives, so the header insert was rolled back with the failed detail.
        assertEquals(Arrays.asList("0"), filas("SELECT count(*) FROM listadobalances"));

        String url = System.getProperty("jdbc.url");
        // Nothing listens on port 1, so the connection fails and its message must name the URL;
        // finally restores the setting for later tests.
        System.setProperty("jdbc.url", "jdbc:postgresql://localhost:1/test");
        try {
            tecla(FormNuevobalance.btnGuardar, KeyEvent.VK_F5);
            pulsar(mostrado(DialogoAviso.class), "ACEPTAR");
            assertTrue(mensaje().contains("localhost:1"));
        } finally {
            System.setProperty("jdbc.url", url);
        }
    }

    @Test
    public void cancelarConF8ReiniciaElFormulario() throws Exception {
        abrir();
        SwingUtilities.invokeAndWait(() -> FormNuevobalance.txtLib_observacion.setText("hola"));
        // Inserted after the form opened, so 6 proves that F8 reads max() again.
        sql("INSERT INTO listadobalances VALUES (5, '01/11/2026', 1, 11, 2026, 0, 0)");
        tecla(FormNuevobalance.txtLib_observacion, KeyEvent.VK_F8);
        esperar(() -> FormNuevobalance.txtLib_id.getText().equals("6"));
        assertEquals("", FormNuevobalance.txtLib_observacion.getText());
    }

    @Test
    public void salirConF11CierraElDialogo() throws Exception {
        FormNuevobalance f = abrir();
        tecla(FormNuevobalance.btnGuardar, KeyEvent.VK_F11);
        // Dispose makes the dialog not displayable, which is what is polled.
        esperar(() -> !f.isDisplayable());
    }

    @Test
    public void getflujocajaDevuelveLasFilasDeSuConsulta() throws Exception {
        // A mix of rows across users, dates and flag values, of which only two sums are expected
        // back.
        sql("INSERT INTO usuario VALUES (1, 0), (2, 1), (8, 0);"
                + "INSERT INTO ingresoegreso VALUES (" + HOY + ", 1, 1, 500, 120, 0), (" + HOY + ", 1, 1, 1000, 0, 1),"
                + "('01/01/2020', 1, 1, 70, 0, 0), ('15/06/2023', 8, 1, 30, 0, 0), (" + HOY + ", 2, 2, 100, 0, 0);"
                + "INSERT INTO flujo_caja_banco VALUES (3, ' banco uno ', 2), (4, 'caja', 1);"
                + "INSERT INTO flujo_caja_cuenta VALUES (3, 1500.5, 0), (4, 0, 0), (4, 99, 1)");
        List<String> filas = new ArrayList<>();
        // Called directly on the test connection, with no dialog involved.
        for (Map<String, Object> fila : FormNuevobalance.getflujocaja(con)) {
            filas.add(fila.get("descripcion") + "|" + fila.get("total") + "|" + fila.get("moneda"));
        }
        // Totals come back as doubles, so 410 prints as 410.0; cash comes before bank.
        assertEquals(Arrays.asList("CAJA CHICA|410.0|1", "BANCO UNO|1500.5|2"), filas);
    }

    private void sql(String sql) throws Exception {
        try (Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * Each row becomes its columns joined by "|" through getString, so numerics keep the column's
     * scale, as in 380.00, and NULL turns into "null".
     */
    private List<String> filas(String sql) throws Exception {
        List<String> filas = new ArrayList<>();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                List<String> valores = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    valores.add(rs.getString(i));
                }
                filas.add(String.join("|", valores));
            }
        }
        return filas;
    }

    private static FormNuevobalance abrir() throws Exception {
        // invokeLater rather than invokeAndWait, because setVisible on a modal dialog blocks until
        // it closes.
        SwingUtilities.invokeLater(() -> new FormNuevobalance(new JFrame(), true).setVisible(true));
        FormNuevobalance f = mostrado(FormNuevobalance.class);
        // A filled id field means the form has finished loading.
        esperar(() -> !FormNuevobalance.txtLib_id.getText().isEmpty());
        return f;
    }

    private static <T> T esperar(Supplier<T> condicion) throws Exception {
        // Up to 200 tries at 50 ms, about ten seconds. Any non-null value other than Boolean.FALSE
        // counts, so the method serves both conditions and lookups.
        for (int i = 0; i < 200; i++) {
            T t = condicion.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("tiempo agotado");
    }

    /** Waits for a showing window that is, or holds, a component of the type. */
    private static <T extends Component> T mostrado(Class<T> tipo) throws Exception {
        return esperar(() -> {
            for (Window w : Window.getWindows()) {
                // Hidden windows are skipped, because disposed dialogs can still be listed by
                // getWindows.
                T t = !w.isShowing() ? null : tipo.isInstance(w) ? tipo.cast(w) : buscar(w, tipo, null);
                if (t != null) {
                    return t;
                }
            }
            return null;
        });
    }

    /** Reads the message that JOptionPane shows and presses its button. */
    private static String mensaje() throws Exception {
        JOptionPane panel = mostrado(JOptionPane.class);
        // A null text clicks the first JButton found; the pane object is still read afterwards for
        // its message.
        pulsar(panel, null);
        return String.valueOf(panel.getMessage());
    }

    private static <T extends Component> T buscar(Container c, Class<T> tipo, String texto) {
        for (Component h : c.getComponents()) {
            // The text is compared only when it is given, and then the match must be an
            // AbstractButton for the cast.
            if (tipo.isInstance(h) && (texto == null || texto.equals(((AbstractButton) h).getText()))) {
                return tipo.cast(h);
            }
            T t = h instanceof Container ? buscar((Container) h, tipo, texto) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void pulsar(Container c, String texto) {
        // The search runs on the calling thread and only the click is queued; a missing button
        // throws NullPointerException here, because the method reference needs its receiver.
        SwingUtilities.invokeLater(buscar(c, JButton.class, texto)::doClick);
    }

    private static void tecla(Component c, int codigo) {
        // The key press is delivered straight to that component, whether or not it has focus; no
        // key release follows.
        SwingUtilities.invokeLater(() -> c.dispatchEvent(
                new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED)));
    }
}

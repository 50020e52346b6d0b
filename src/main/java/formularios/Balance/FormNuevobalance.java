/*
 * A dialog that creates a new balance header for a chosen month and year, then fills it with one
 * cash-flow detail row per total returned by a database query. When the window opens, and again on
 * cancel, iniciar proposes the next code and clears the form. Saving asks for confirmation, opens
 * a CadConexion connection with autocommit off, inserts the header and then its details, and
 * commits only if both steps finish, otherwise it rolls back. F5, F8 and F11 reach the buttons
 * through botonGen. Login supplies the user number that the header records as its creator.
 */
package formularios.Balance;

import Controler.DAOListadobalances;

import Model.ListadobalancesVO;
import Model.Listadobalances_detalleVO;
import Model.UsuarioVO;

import Util.DialogoAviso;
import Util.InterfaceSeguridad;
import Util.utGen;

import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import jdbc.CadConexion;

/**
 * Implements InterfaceSeguridad so that Login can hand over the user. Until Login is called,
 * usuario stays 0 and the header is saved with user 0.
 */
public class FormNuevobalance extends javax.swing.JDialog implements InterfaceSeguridad
{
    private javax.swing.JButton btnCancelar;
    /**
     * Public and static, like txtLib_id and txtLib_observacion, so these controls can be reached
     * through the class. Each call to initComponents replaces them, so they refer to the most
     * recently built dialog.
     */
    public static javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnSalir;
    private javax.swing.JLabel labelAdministrar;
    private javax.swing.JLabel labelId;
    private javax.swing.JLabel labelAno;
    private javax.swing.JLabel labelObservacion;
    private javax.swing.JLabel labelMes;
    /**
     * The year chooser and the month chooser supply the period that is stored on the new header.
     */
    private com.toedter.calendar.JYearChooser txtLib_ano;
    /**
     * Disabled, so it only displays the proposed code that iniciar computes; the user cannot edit
     * it.
     */
    public static javax.swing.JTextField txtLib_id;
    private com.toedter.calendar.JMonthChooser txtLib_mes;
    public static javax.swing.JTextField txtLib_observacion;
    /**
     * Only builds the components. The fields are filled later, when the windowOpened listener
     * calls iniciar.
     */
    public FormNuevobalance(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
    }  
    
     @SuppressWarnings("unchecked")    
    // <editor-fold defaultstate="collapsed" desc="initComponents">
    private void initComponents() 
    {
        labelAdministrar = new javax.swing.JLabel();
        labelId = new javax.swing.JLabel();
        txtLib_id = new javax.swing.JTextField();
        labelAno = new javax.swing.JLabel();
        txtLib_observacion = new javax.swing.JTextField();
        btnGuardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnSalir = new javax.swing.JButton();
        labelObservacion = new javax.swing.JLabel();
        txtLib_ano = new com.toedter.calendar.JYearChooser();
        txtLib_mes = new com.toedter.calendar.JMonthChooser();
        labelMes = new javax.swing.JLabel();
        // Closing disposes the dialog, which fires windowClosed; main relies on that event to end
        // the process.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() 
        {
            @Override
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout()); 
        labelAdministrar.setFont(new java.awt.Font("Arial", 1, 14)); // NOI18N
        labelAdministrar.setForeground(new java.awt.Color(0, 0, 204));
        labelAdministrar.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelAdministrar.setText("GENERAR NUEVO CALCULO DE BALANCE");
        getContentPane().add(labelAdministrar, new org.netbeans.lib.awtextra.AbsoluteConstraints(19, 11, 450, 20));
        labelId.setText("CÓDIGO:");
        getContentPane().add(labelId, new org.netbeans.lib.awtextra.AbsoluteConstraints(19, 51, 93, 30));
        txtLib_id.setDisabledTextColor(new java.awt.Color(0, 153, 0));
        txtLib_id.setEnabled(false);
        getContentPane().add(txtLib_id, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 51, 120, 30));
        labelAno.setText("AÑO:");
        getContentPane().add(labelAno, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 130, 40, 30));
        txtLib_observacion.addActionListener(new java.awt.event.ActionListener() 
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                txtLib_observacionActionPerformed(evt);
            }
        });
        // Function keys pressed in the observation field are routed to botonGen, just as they are
        // from the save button.
        txtLib_observacion.addKeyListener(new java.awt.event.KeyAdapter() 
        {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtLib_observacionKeyPressed(evt);
            }
        });
        getContentPane().add(txtLib_observacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 91, 330, 30));
        btnGuardar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/graficos/Save.png"))); // NOI18N
        btnGuardar.setText("F5 GUARDAR");
        btnGuardar.setHorizontalTextPosition(SwingConstants.CENTER);
        btnGuardar.setVerticalAlignment(SwingConstants.BOTTOM);
        btnGuardar.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnGuardar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGuardarActionPerformed(evt);
            }
        });
        // Pressing Enter on the focused save button clicks it. The same event is then also passed
        // to botonGen for F5, F8 or F11.
        btnGuardar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnGuardarKeyPressed(evt);
            }
        });
        getContentPane().add(btnGuardar, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 190, 120, 62));
        btnCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/graficos/cancel.png"))); // NOI18N
        btnCancelar.setText("F8 CANCELAR");
        btnCancelar.setHorizontalTextPosition(SwingConstants.CENTER);
        btnCancelar.setVerticalAlignment(SwingConstants.BOTTOM);
        btnCancelar.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        getContentPane().add(btnCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 190, 120, 62));
        btnSalir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/graficos/Go-back red.png"))); // NOI18N
        btnSalir.setText("F11 SALIR");
        btnSalir.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSalir.setVerticalAlignment(SwingConstants.BOTTOM);
        btnSalir.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnSalir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalirActionPerformed(evt);
            }
        });
        getContentPane().add(btnSalir, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 190, 120, 62));
        labelObservacion.setText("OBSERVACIÓN:");
        getContentPane().add(labelObservacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(19, 91, 93, 30));
        getContentPane().add(txtLib_ano, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 130, 130, 30));
        getContentPane().add(txtLib_mes, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 130, -1, 30));
        labelMes.setText("MES:");
        getContentPane().add(labelMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 130, 93, 30));
        setSize(new java.awt.Dimension(504, 288));
        setLocationRelativeTo(null);
    }// </editor-fold>   
    
    /**
     * Cancel does not close the dialog. It runs iniciar again, which re-queries the next code and
     * clears the observation.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) 
    {
        iniciar();
    }
    private void btnGuardarActionPerformed(java.awt.event.ActionEvent evt) 
    {
        guardar();
    }
    
    private void btnSalirActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }
   
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        iniciar();
    }
    /**
     * Every key press goes to botonGen, which reacts only to F5, F8 and F11.
     */
    private void txtLib_observacionKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER);
        botonGen(evt);
    }
    private void btnGuardarKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER){
            btnGuardar.doClick();
        }
        botonGen(evt);
    }
    private void txtLib_observacionActionPerformed(java.awt.event.ActionEvent evt) {
        
    }
    /**
     * Standalone launch with a throwaway parent frame, exiting the process when the dialog closes.
     * Login is never called on this path, so usuario remains 0.
     */
    public static void main(String args[]) {
      
        
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                FormNuevobalance dialog = new FormNuevobalance(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosed(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Provides the current date that cargarListadoBalance stores as the load date.
     */
    public static utGen ut = new utGen();

    /**
     * Reset to 0 by iniciar. It is static, so every instance of the dialog shares it.
     */
    public static int OPERACION = 0;
    /**
     * Written by Login and stored on the header as the user who created it.
     */
    public static int usuario = 0;

    @Override
    public void Login(int usuarios, boolean login, UsuarioVO usua) {
        usuario = usuarios;
    }

    /**
     * Shared shortcut handler. F5 saves, F8 resets the form and F11 closes the dialog, each
     * through doClick so the button's normal action runs.
     */
    private void botonGen(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            btnGuardar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F8) {
            btnCancelar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            btnSalir.doClick();
        }
    }
    /**
     * The expression is evaluated left to right, so the integer addition happens before the string
     * conversion. For example, if max returns 41, the field shows "42", not "411".
     */
    private void iniciar()
    {
         txtLib_id.setText(DAOListadobalances.max()+1+"");
         txtLib_observacion.setText("");
         btnGuardar.setText("F5 GUARDAR");
         OPERACION = 0;
         // Focus goes to the month chooser so the period can be picked first.
         txtLib_mes.requestFocus();
    }
    /**
     * hecho becomes true only after commit returns, so the success message appears only for a
     * committed transaction. The outer catch handles exceptions raised outside the transaction
     * block, such as those thrown while building or showing the confirmation dialog.
     */
    private void guardar() 
    {
        try 
        {
            boolean hecho = false;
            DialogoAviso d = new DialogoAviso(this, true, "¿Confirmar operación?");
            d.show();
            // Nothing is written unless the confirmation returns RET_OK. Any other status leaves
            // the database untouched.
            if (d.getReturnStatus() == DialogoAviso.RET_OK)
            {
                try {
                    CadConexion.conectar();
                    // Turning autocommit off makes the header insert and every detail insert part
                    // of a single transaction.
                    CadConexion.autocommit(false);
                    confirmarCierredeBalance(CadConexion.getConn());
                    CadConexion.commit();
                    hecho = true;
                } catch (Exception e1) {
                    // If any detail insert fails, the rollback also discards the header inserted
                    // before it. The exception message is then shown to the user.
                    CadConexion.rollback();
                    JOptionPane.showMessageDialog(this, e1.getMessage());
                } finally {
                    // The connection is closed whether the save succeeds or fails. The success
                    // message is shown only after the connection is closed.
                    CadConexion.close();
                    if (hecho) {
                        JOptionPane.showMessageDialog(this, "OPERACION CONFIRMADA");
                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }
    /**
     * The header is inserted first because every detail row is linked to the code that this step
     * returns.
     */
    private void confirmarCierredeBalance(Connection con) throws Exception {
        int codigo = cargarListadoBalance(con);
        cargarFlujodeCaja(con, codigo);
    }
    /**
     * The code is computed from DAOListadobalances.max() + 1 at save time, not read from
     * txtLib_id. This computed value is the one returned and used by the details.
     */
    private int cargarListadoBalance(Connection con) throws Exception {
        ListadobalancesVO listadobalances = new ListadobalancesVO();
        listadobalances.setLib_id(DAOListadobalances.max() + 1);
        listadobalances.setLib_fechacarga(ut.fechaActual());
        listadobalances.setLib_usuariocarga(usuario);
        // JMonthChooser reports the month zero-based; the month is stored 1 to 12.
        listadobalances.setLib_mes(txtLib_mes.getMonth() + 1);
        listadobalances.setLib_ano(txtLib_ano.getYear());
        // A new header starts with both estado and borrado set to 0.
        listadobalances.setLib_estado(0);
        listadobalances.setLib_borrado(0);
        DAOListadobalances.insert(con, listadobalances);
        return listadobalances.getLib_id();
    }
    /**
     * Each query row becomes one detail of type "FLUJO DE CAJA". The total goes in the credito
     * position, followed by 0.0, an empty string and referencia 0. If the query returns no rows,
     * the header is still committed, with no details.
     */
    private void cargarFlujodeCaja(Connection con, int codigo) throws Exception {
        String tipo = "FLUJO DE CAJA";
        int moneda = 1;
        int referencia = 0;
        List<Map<String, Object>> resultListFlujoCaja = getflujocaja(con);
        for (Map<String, Object> result : resultListFlujoCaja) {
            String descripcion = (String) result.get("descripcion");
            // The map holds boxed values put there by getflujocaja: total as a Double and moneda
            // as an Integer, so these casts unbox them.
            double credito = (Double) result.get("total");
            // The initial moneda of 1 is replaced by each row's currency before it is used.
            moneda = (Integer) result.get("moneda");
            Listadobalances_detalleVO detalle = new Listadobalances_detalleVO(codigo, tipo, moneda, descripcion, credito, 0.0, "", referencia);
            DAOListadobalances.insertaDetalle(con, detalle);
        }
    }
   
  //MODELOS  
    public static List<Map<String, Object>> getflujocaja(Connection con) throws Exception {
        List<Map<String, Object>> resultList = new ArrayList<>();
        String consulta = "SELECT 0 as cuenta ,0 AS usuario,'CAJA CHICA' AS descripcion,\n"
                + "SUM(ie_debito - ie_credito) AS monto,ie_moneda as moneda\n"
                + "FROM ingresoegreso\n"
                + "LEFT JOIN usuario ON ie_usuario = us_nro\n"
                + "WHERE ie_borrado = 0\n"
                + "AND (ie_fecha = TO_CHAR(NOW(), 'dd/mm/yyyy') OR (ie_usuario = 8 AND EXTRACT(YEAR FROM TO_DATE(ie_fecha, 'dd/mm/yyyy')) >= 2023))\n"
                + "GROUP BY ie_moneda\n"
                + "HAVING MAX(us_flujo_de_caja_deshabilitado) = 0\n"
                + "UNION ALL\n"
                + "SELECT fcc_cuenta,0 AS usuario,\n"
                + "MAX(UPPER(TRIM(c_descripcion))) AS descripcion,\n"
                + "MAX(fcc_monto) AS monto,\n"
                + "MAX(c_moneda) AS moneda\n"
                + "FROM flujo_caja_cuenta\n"
                + "LEFT JOIN flujo_caja_banco ON fcc_cuenta = c_id\n"
                + "WHERE fcc_borrado = 0\n"
                + "    AND fcc_monto > 0\n"
                + "GROUP BY fcc_cuenta;";
        PreparedStatement ps = con.prepareStatement(consulta);
        ResultSet rs = ps.executeQuery();
        // Only descripcion, monto and moneda are read; the cuenta and usuario columns are ignored.
        // getDouble and getInt return 0 for SQL NULL, so an account with no matching bank row gets
        // moneda 0.
        while (rs.next()) {
            Map<String, Object> result = new HashMap<>();
            String descripcion = rs.getString("descripcion");
            double total = rs.getDouble("monto");
            int moneda = rs.getInt("moneda");
            result.put("descripcion", descripcion);
            result.put("total", total);
            result.put("moneda", moneda);
            resultList.add(result);
        }
        rs.close();
        ps.close();
        return resultList;
    }
    
        
}

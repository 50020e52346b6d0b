-- Tables of the balance dialog and those that its cash-flow query reads. Dates are kept as text dd/mm/yyyy.
CREATE TABLE IF NOT EXISTS listadobalances (
    lib_id integer PRIMARY KEY,
    lib_fechacarga varchar(10),
    lib_usuariocarga integer,
    lib_mes integer,
    lib_ano integer,
    lib_estado integer,
    lib_borrado integer
);
CREATE TABLE IF NOT EXISTS listadobalances_detalle (
    libd_balance integer REFERENCES listadobalances (lib_id),
    libd_tipo varchar(50),
    libd_moneda integer,
    libd_descripcion varchar(200),
    libd_credito numeric(15,2),
    libd_debito numeric(15,2),
    libd_observacion varchar(200),
    libd_referencia integer
);
CREATE TABLE IF NOT EXISTS usuario (
    us_nro integer PRIMARY KEY,
    us_flujo_de_caja_deshabilitado integer
);
CREATE TABLE IF NOT EXISTS ingresoegreso (
    ie_fecha varchar(10),
    ie_usuario integer,
    ie_moneda integer,
    ie_debito numeric(15,2),
    ie_credito numeric(15,2),
    ie_borrado integer
);
CREATE TABLE IF NOT EXISTS flujo_caja_banco (
    c_id integer PRIMARY KEY,
    c_descripcion varchar(200),
    c_moneda integer
);
CREATE TABLE IF NOT EXISTS flujo_caja_cuenta (
    fcc_cuenta integer,
    fcc_monto numeric(15,2),
    fcc_borrado integer
);

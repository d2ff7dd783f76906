/*
 * Holds shared constants: database node names used as child keys by the adapters and fragments,
 * rank names kept as text, a phone number and a payment link.
 */
package com.fennoria.hogwartsbooksv2.Common;

public class Common {

    public static final String MOBILE_NUMBER = "900000000";

    /**
     * Reader profiles by uid; the account, salaVIP, image and money fields are read from here.
     */
    public static final String NODO_LECTORES = "Lectores";

    public static final String NODO_PERMISOS = "Permisos";

    public static final String NODO_PUBLICACIONES = "Publicaciones";

    public static final String NODO_LIKES = "Likes";

    public static final String NODO_COMENTARIOS = "Comentarios";

    public static final String NODO_SOCIOS = "Socios";

    public static final String NODO_SEGUIDORES = "Seguidores";

    public static final String NODO_SIGUIENDO = "Siguiendo";

    /*RANGOS => pasaremos mediante String*/

    public static final String RANGO_PRINCIPIANTE_1 = "Muggle";
    /**
     * Ranks 1 to 5 are passed as these strings, in the order the numbers in their names show, so
     * changing the text changes the value passed.
     */
    public static final String RANGO_APRENDIZ_2 = "Cuidador de Dragones";
    public static final String RANGO_EXPERTO_3 = "Auror(a)";
    public static final String RANGO_GRANMAESTRO_4 = "Mort\u00edfago";
    public static final String RANGO_LEYENDA_5 = "Se\u00f1or de la Muerte";

    /*NODO DE  PAYPAL*/
    public static final String NODO_URL_PAGO = "https://www.paypal.me/usuarioejemplo";

    //nodos VIP
    public static final String NODO_USERS_VIP = "UsuariosVIP";

}

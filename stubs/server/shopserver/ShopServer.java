/*
 * Stand-in for the shop's web service, used by the tests and the start command: every host in
 * stubs/hosts points at 127.0.0.1:80, where this server answers the app's endpoints, working on the
 * data of stubs/catalogo.xml (path relative to the project root, the working directory).
 * Replies are ISO-8859-1 XML, or plain text OK/YES/NO; parameters come from the query string or a form body.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class ShopServer {
    private static final Charset ISO = StandardCharsets.ISO_8859_1;
    private static final String BASE = "http://ws.shop.example", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String[] INFO = {"username", "password", "email", "prefisso", "cellulare", "telefono", "fax",
            "newsletter", "ragione_sociale", "indirizzo", "citta", "cap", "provincia"};
    private static final String[] SAVE = {"email", "prefisso", "cellulare", "telefono", "fax", "ragione_sociale",
            "indirizzo", "citta", "cap", "provincia"};
    private static final int PAGE = 4;

    private static HttpServer server;
    private static String gruppi;
    private static Map<String, Map<String, String>> products, couriers, payments, users;
    private static List<Map<String, String>> orders;
    private static Map<String, Map<String, Integer>> carts;
    private static List<String> tokens;

    public static void main(String[] a) {
        start(); // the server thread keeps the JVM running
    }

    public static synchronized void start() {
        if (server != null) return;
        reset();
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (IOException e) { // another test run on this machine holds the port: wait for it to end
                if (tries == 600) throw new UncheckedIOException(e);
                try { Thread.sleep(500); } catch (InterruptedException i) { throw new IllegalStateException(i); }
            }
        }
        server.createContext("/", ShopServer::serve);
        server.start();
    }

    /** Stops answering, as when the service cannot be reached; start() serves again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Back to the shipped data: reloads stubs/catalogo.xml, empties carts and tokens. */
    public static synchronized void reset() {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/catalogo.xml"));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(d.getElementsByTagName("gruppi").item(0)), new StreamResult(w));
            gruppi = w.toString();
            products = load(d, "prodotto");
            couriers = load(d, "corriere");
            payments = load(d, "pagamento");
            users = load(d, "cliente");
            orders = new ArrayList<>(load(d, "ordine").values());
        } catch (Exception e) {
            throw new IllegalStateException("stubs/catalogo.xml", e);
        }
        carts = new HashMap<>();
        tokens = new ArrayList<>();
    }

    public static synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    public static synchronized Map<String, Integer> cart(String idCliente) {
        return new LinkedHashMap<>(carts.getOrDefault(idCliente, Map.of()));
    }

    public static synchronized List<Map<String, String>> orders(String idCliente) {
        return orders.stream().filter(o -> o.get("id_cliente").equals(idCliente))
                .map(LinkedHashMap::new).collect(Collectors.toList());
    }

    /** Each element's attributes by its id; an element's text (a product's HTML) becomes "descrizione". */
    private static Map<String, Map<String, String>> load(Document d, String tag) {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        NodeList l = d.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++) {
            Map<String, String> a = new LinkedHashMap<>();
            NamedNodeMap at = l.item(i).getAttributes();
            for (int j = 0; j < at.getLength(); j++) a.put(at.item(j).getNodeName(), at.item(j).getNodeValue());
            String text = l.item(i).getTextContent().trim();
            if (!text.isEmpty()) a.put("descrizione", text);
            m.put(a.get("id"), a);
        }
        return m;
    }

    private static synchronized void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "text/xml; charset=ISO-8859-1";
        Map<String, String> p = params(x.getRequestURI().getRawQuery());
        p.putAll(params(new String(x.getRequestBody().readAllBytes(), ISO)));
        byte[] body = null;
        if (path.matches("/img/\\w+\\.png") && Files.exists(Paths.get("stubs" + path))) {
            body = Files.readAllBytes(Paths.get("stubs" + path));
            type = "image/png";
        } else {
            String r = answer(path, p);
            if (r != null) body = r.getBytes(ISO);
            if (r != null && !r.startsWith("<")) type = "text/plain; charset=ISO-8859-1";
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) x.getResponseBody().write(body);
        x.close();
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), ISO),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), ISO));
        }
        return m;
    }

    /** The reply for a path, or null when there is no such endpoint. */
    private static String answer(String path, Map<String, String> p) {
        String u = p.get("id_cliente");
        if (path.matches("/sync_app/temp/cat_user_\\d+\\.xml")) { // a file for customer 0 (anyone) and each known customer
            String c = path.replaceAll("\\D", "");
            return c.equals("0") || users.containsKey(c) ? xml(gruppi) : null;
        }
        switch (path) {
            case "/index.php/admin_android_controller/saveToken":
                if (p.get("token") != null) tokens.add(p.get("token"));
                return "OK";
            case "/sync_app/macro_categorie.asp":
                return xml("<categorie>" + el("result", "OK") + el("url_categorie",
                        BASE + "/sync_app/temp/cat_user_" + (u == null || u.isEmpty() ? "0" : u) + ".xml") + "</categorie>");
            case "/sync_app/nuovi_prodotti.asp":
                return page("nuovi_prodotti", q -> q.containsKey("nuovo"), p);
            case "/sync_app/promozioni.asp":
                return page("promozioni", q -> q.containsKey("promo"), p);
            case "/sync_app/elenco_prodotti.asp":
                return page("elenco_prodotti", q -> q.get("categoria").equals(p.get("id_categoria"))
                        && any(p.get("id_scategoria"), q.get("scategoria")) && any(p.get("id_sscategoria"), q.get("sscategoria")), p);
            case "/sync_app/ricerca.asp":
                String t = p.getOrDefault("testo", "").toLowerCase(Locale.ROOT);
                return page("elenco_prodotti", q -> q.get("nome").toLowerCase(Locale.ROOT).contains(t), p);
            case "/sync_app/dettagli_prodotto.asp":
                Map<String, String> q = products.get(p.get("id_prodotto"));
                return xml("<prodotto>" + (q == null ? "" : el("descrizione", q.get("descrizione"))
                        + el("euro", q.get("euro")) + el("sconto_gold", q.get("sconto_gold"))) + "</prodotto>");
            case "/sync_app/visualizza_carrello.asp":
                StringBuilder b = new StringBuilder("<carrello>");
                carts.getOrDefault(p.get("id_utente"), Map.of()).forEach((id, n) -> b.append("<prodotto>")
                        .append(el("id_prodotto", id) + fields(products.get(id), "nome", "euro") + el("qt_prodotto", "" + n))
                        .append("</prodotto>"));
                return xml(b + "</carrello>");
            case "/sync_app/salva_carrello.asp":
                return xml("<carrello>" + result(add(u, p.get("id_prodotto"), p.get("QT"))) + "</carrello>");
            case "/sync_app/del_carrello.asp":
                return xml("<carrello>" + result(remove(u, p.get("id_prodotto"))) + "</carrello>");
            case "/bw_db/bw_canc_prodotto.php":
                return remove(p.get("user"), p.get("id_pro")) ? "YES" : "NO";
            case "/sync_app/corrieri.asp":
                return xml("<corrieri>" + couriers.values().stream().map(c -> "<corriere>" + fields(c, "id", "nome", "costo")
                        + el("immagine", BASE + "/img/" + c.get("immagine") + ".png") + "</corriere>").collect(Collectors.joining()) + "</corrieri>");
            case "/sync_app/pagamenti.asp":
                return xml("<pagamenti>" + payments.values().stream().map(c -> "<pagamento>" + el("ID", c.get("id"))
                        + el("nome", c.get("nome")) + el("status", c.get("status")) + "</pagamento>").collect(Collectors.joining()) + "</pagamenti>");
            case "/sync_app/login.asp":
                Map<String, String> l = user(p);
                return xml("<login>" + (l == null ? result(false)
                        : result(true) + el("id", l.get("id")) + fields(l, "ragione_sociale", "tipologia", "provincia")) + "</login>");
            case "/sync_app/info_cliente.asp":
                Map<String, String> c = user(p);
                return xml("<cliente>" + (c == null ? "" : el("codice_utente", c.get("id")) + fields(c, INFO)) + "</cliente>");
            case "/sync_app/salva_dati_cliente.asp":
                Map<String, String> s = user(p);
                if (s != null) for (String k : SAVE) if (p.containsKey(k)) s.put(k, p.get(k));
                return xml("<cliente>" + result(s != null) + "</cliente>");
            case "/sync_app/registrazione_utente.asp":
            case "/sync_app/registrazione_azienda.asp":
                return register(p, path.contains("azienda"));
            case "/sync_app/conferma_ordine.asp":
                return xml("<ordine>" + order(u, couriers.get(p.get("id_corriere")), payments.get(p.get("id_pagamento"))) + "</ordine>");
            case "/sync_app/elenco_ordini.asp":
                return xml("<ordini>" + orders(u).stream().map(o -> "<ordine>" + fields(o, "num_ordine", "data_ordine", "nome_pagamento",
                        "importo", "nome_corriere", "stato_spedizione", "link_tracking") + "</ordine>").collect(Collectors.joining()) + "</ordini>");
            default:
                return null;
        }
    }

    /** One page (parameter page, default 1) of the products that pass the filter, PAGE to a page. */
    private static String page(String root, Predicate<Map<String, String>> filter, Map<String, String> p) {
        List<Map<String, String>> l = products.values().stream().filter(filter).collect(Collectors.toList());
        int pages = (l.size() + PAGE - 1) / PAGE, n = 1;
        try {
            n = Integer.parseInt(p.get("page"));
        } catch (NumberFormatException e) {
            // no page: the first
        }
        boolean elenco = root.equals("elenco_prodotti");
        StringBuilder b = new StringBuilder("<" + root + ">" + el("num_pagine", "" + pages));
        for (int i = Math.max(0, (n - 1) * PAGE); i < Math.min(l.size(), n * PAGE); i++) {
            Map<String, String> q = l.get(i);
            String img = el("immagine", BASE + "/img/" + q.get("immagine") + ".png");
            b.append("<prodotto>").append(el(elenco ? "id_prodotto" : "id", q.get("id"))).append(el("nome", q.get("nome")))
                    .append(elenco ? el("euro", q.get("euro")) + img : img + el("euro", q.get("euro")))
                    .append(fields(q, "sconto")).append("</prodotto>");
        }
        return xml(b + "</" + root + ">");
    }

    private static boolean any(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static Map<String, String> user(Map<String, String> p) {
        return users.values().stream().filter(c -> c.get("username").equals(p.get("username"))
                && c.get("password").equals(p.get("password"))).findFirst().orElse(null);
    }

    /** Adds qt (signed) of a product to a customer's cart; a line at 0 or below goes. False if anything is unknown. */
    private static boolean add(String u, String id, String qt) {
        int n;
        try {
            n = Integer.parseInt(qt);
        } catch (NumberFormatException e) {
            return false;
        }
        if (!users.containsKey(u) || !products.containsKey(id)) return false;
        Map<String, Integer> cart = carts.computeIfAbsent(u, k -> new LinkedHashMap<>());
        n += cart.getOrDefault(id, 0);
        if (n > 0) cart.put(id, n);
        else cart.remove(id);
        return true;
    }

    /** Removes a product's line from a customer's cart; false when there was no such line. */
    private static boolean remove(String u, String id) {
        return carts.containsKey(u) && carts.get(u).remove(id) != null;
    }

    /** The customer's cart becomes an order; shipping is free when the cart total is over 75. */
    private static String order(String u, Map<String, String> courier, Map<String, String> payment) {
        Map<String, Integer> cart = carts.get(u);
        if (cart == null || cart.isEmpty() || courier == null || payment == null || "disabled".equals(payment.get("status")))
            return result(false);
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : cart.entrySet())
            total = total.add(money(products.get(e.getKey()).get("euro")).multiply(BigDecimal.valueOf(e.getValue())));
        if (total.compareTo(BigDecimal.valueOf(75)) <= 0) total = total.add(money(courier.get("costo")));
        Map<String, String> o = new LinkedHashMap<>();
        o.put("id", next(orders, "id"));
        o.put("id_cliente", u);
        o.put("num_ordine", next(orders, "num_ordine"));
        o.put("data_ordine", LocalDate.now().toString());
        o.put("nome_pagamento", payment.get("nome"));
        o.put("importo", total.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ','));
        o.put("nome_corriere", courier.get("nome"));
        o.put("stato_spedizione", "0");
        orders.add(o);
        carts.remove(u);
        return result(true) + el("num_ordine", o.get("num_ordine")) + el("id_ordine", o.get("id"));
    }

    private static BigDecimal money(String euro) {
        return new BigDecimal(euro.replace(',', '.'));
    }

    private static String next(Collection<Map<String, String>> l, String key) {
        return "" + (l.stream().mapToInt(m -> Integer.parseInt(m.get(key))).max().orElse(0) + 1);
    }

    /** Checks a private (utente) or company (azienda) registration; with no errors the user is created. */
    private static String register(Map<String, String> p, boolean azienda) {
        Map<String, String> e = new LinkedHashMap<>();
        if (azienda) {
            check(e, p, "ragione_sociale", ".+", "Inserire la ragione sociale");
            check(e, p, "partita_iva", "\\d{11}", "La partita IVA deve avere 11 cifre");
            check(e, p, "codice_fiscale", "\\d{11}|[A-Za-z0-9]{16}", "Codice fiscale non valido");
            check(e, p, "nome_contatto", ".+", "Inserire il nome del contatto");
            check(e, p, "indirizzo", ".+", "Inserire l'indirizzo");
            check(e, p, "citta", ".+", "Inserire la citt\u00e0");
            check(e, p, "provincia", "[A-Za-z]{2}", "La provincia va indicata con due lettere");
            check(e, p, "telefono", "\\d{6,15}", "Numero di telefono non valido");
            check(e, p, "fax", "|\\d{6,15}", "Numero di fax non valido");
        } else {
            check(e, p, "citta_nascita", ".+", "Inserire la citt\u00e0 di nascita");
            if (!date(p.get("data_nascita"))) e.put("data_nascita_desc", "Data di nascita non valida (gg/mm/aaaa)");
            check(e, p, "codice_fiscale", "[A-Za-z0-9]{16}", "Il codice fiscale deve avere 16 caratteri");
        }
        check(e, p, "cap", "\\d{5}", "Il CAP deve avere 5 cifre");
        check(e, p, "email", EMAIL, "Indirizzo email non valido");
        check(e, p, "username", ".+", "Inserire lo username");
        if (!e.containsKey("username_desc") && users.values().stream().anyMatch(c -> c.get("username").equals(p.get("username"))))
            e.put("username_desc", "Username gi\u00e0 in uso");
        check(e, p, "password", ".{6,}", "La password deve avere almeno 6 caratteri");
        if (e.isEmpty()) {
            Map<String, String> c = new LinkedHashMap<>();
            c.put("id", next(users.values(), "id"));
            for (String k : INFO) c.put(k, p.getOrDefault(k, ""));
            c.put("tipologia", "1");
            users.put(c.get("id"), c);
        }
        StringBuilder b = new StringBuilder("<registrazione>" + el("numero_errori", "" + e.size()));
        e.forEach((k, v) -> b.append(el(k, v)));
        return xml(b + "</registrazione>");
    }

    private static void check(Map<String, String> e, Map<String, String> p, String field, String regex, String message) {
        if (!p.getOrDefault(field, "").trim().matches(regex)) e.put(field + "_desc", message);
    }

    private static boolean date(String s) {
        try {
            LocalDate.parse(s, DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String xml(String body) {
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + body;
    }

    private static String result(boolean ok) {
        return el("result", ok ? "OK" : "KO");
    }

    /** The named values of m as elements, skipping the ones m has not. */
    private static String fields(Map<String, String> m, String... names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) if (m.get(n) != null) b.append(el(n, m.get(n)));
        return b.toString();
    }

    private static String el(String name, String value) {
        StringBuilder b = new StringBuilder("<" + name + ">");
        if (value != null) value.codePoints().forEach(c -> b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;"
                : c > 255 ? "&#" + c + ";" : String.valueOf((char) c)));
        return b.append("</").append(name).append(">").toString();
    }
}

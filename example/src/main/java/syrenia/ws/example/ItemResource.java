/*
 * Serves an in-memory item collection under items, keyed by item name in a static sorted map, so
 * listings come out in name order. The static initialiser and both POST methods all go through
 * store(), which rejects unnamed items, stamps each one's URI, self link and update time, then
 * saves it, replacing any item with the same name. Every item or list returned passes through the
 * inherited complete() first.
 */
package syrenia.ws.example;

import java.net.URI;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.UriBuilder;

import com.sun.jersey.api.representation.Form;

import syrenia.ws.util.YahooResource;
import syrenia.ws.util.jaxb.JSONNamespaceRegistry;
import syrenia.ws.util.representations.atom.Link;

/**
 * Lists, returns and creates items, kept in memory.
 */
@Path("items")
public class ItemResource
    extends YahooResource
{
    public static final String NAMESPACE = "urn:example";

    /**
     * A ConcurrentSkipListMap keeps keys sorted and lets requests read and write it without
     * outside locking; every instance of the resource shares it.
     */
    private static final Map<String, Item> ITEMS = new ConcurrentSkipListMap<String, Item>();

    /**
     * Runs once, when the class loads, and seeds one item named pen, so the collection starts with
     * one entry.
     */
    static
    {
        // JSON has no namespaces: these local names are read in the example's namespace.
        JSONNamespaceRegistry.registerLocalName("item", NAMESPACE);
        JSONNamespaceRegistry.registerLocalName("name", NAMESPACE);
        Item pen = new Item();
        pen.setName("pen");
        store(pen);
    }

    @GET
    public Items list()
    {
        Items items = new Items();
        for (Item item : ITEMS.values())
        {
            items.addItem(item);
        }
        items.setTotal(ITEMS.size());
        return complete(items);
    }

    @GET
    @Path("{name}")
    public Item get(@PathParam("name") String name)
    {
        Item item = ITEMS.get(name);
        if (item == null)
        {
            throw new WebApplicationException(404);
        }
        return complete(item);
    }

    @POST
    @Consumes({"application/xml", "application/json"})
    public Item create(Item item)
    {
        return complete(store(item));
    }

    @POST
    @Consumes("application/x-www-form-urlencoded")
    public Item createFromForm(Form form)
    {
        Item item = new Item();
        item.setName(form.getFirst("name"));
        return complete(store(item));
    }

    /**
     * Items are addressed by name under the context root.
     */
    private static Item store(Item item)
    {
        // The name is both the map key and part of the URI, so a null or empty name answers 400
        // before anything is stored.
        if (item.getName() == null || item.getName().isEmpty())
        {
            throw new WebApplicationException(400);
        }
        // The name fills the {name} template, so the item named pen gets the path /items/pen,
        // which is used for both its URI and its self link.
        URI uri = UriBuilder.fromPath("/items/{name}").build(item.getName());
        item.setUri(uri);
        item.setLink(new Link(Link.RELATION_SELF, uri));
        item.setUpdated(new Date());
        // put replaces any existing entry, so a second item named pen overwrites the first.
        ITEMS.put(item.getName(), item);
        return item;
    }
}

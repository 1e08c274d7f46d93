/*
 * Test resource over a public static map, so tests can seed items before they send requests. JSON
 * and XML bodies and forms all go through create(), which overwrites the updated time with the
 * fixed 1700000000000 ms and stores the item by name, replacing any item with the same name.
 */
package syrenia.ws.util.sample;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;

import com.sun.jersey.api.representation.Form;

import syrenia.ws.util.YahooResource;

@Path("items")
public class ItemResource extends YahooResource {
  /**
   * Public and static, so test classes put items in directly; every test in the JVM shares it.
   */
  public static final Map<String, Item> ITEMS = new ConcurrentHashMap<String, Item>();

  @GET
  public ItemList list() {
    ItemList list = new ItemList();
    for (Item item : ITEMS.values()) {
      list.addItem(item);
    }
    list.setTotal(ITEMS.size());
    return complete(list);
  }

  @GET
  @Path("{name}")
  public Item get(@PathParam("name") String name) {
    Item item = ITEMS.get(name);
    if (item == null) {
      throw new WebApplicationException(404);
    }
    return complete(item);
  }

  @POST
  @Consumes({"application/xml", "application/json"})
  public Item create(Item item) {
    item.setUpdated(new Date(1700000000000L));
    ITEMS.put(item.getName(), item);
    return complete(item);
  }

  @POST
  @Consumes("application/x-www-form-urlencoded")
  public Item createFromForm(Form form) {
    Item item = new Item();
    item.setName(form.getFirst("name"));
    // lang is set only when the form has one; otherwise the item keeps its inherited language.
    if (form.getFirst("lang") != null) {
      item.setLang(form.getFirst("lang"));
    }
    return create(item);
  }
}

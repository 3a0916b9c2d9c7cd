/*
 * Holds one dictionary entry as a JSON object whose properties are the word's data, with the
 * server ID kept apart in a field instead of as a property. Words read from the server go through
 * the JObject constructor, which strips "id" and "_id". toJObject puts the ID back when a request
 * needs it. Two comparisons are offered: equals, which includes the ID, and equalsExceptID, which
 * looks only at the data.
 */
package de.cl.dictclient;

import de.general.json.JObject;
import de.general.json.JProperty;
import de.general.json.JValue;

/**
 * DictWord wraps JObject, and allows to store any JSON data in it.
 * The id property is handled specially.
 * DictWord supports equals().
 *
 */
public class DictWord extends JObject 
{
	/**
	 * Kept outside the JSON properties, so this field is not counted by size().
	 */
	String id;

	/**
	 * 
	 * @param jsonData the JSON object to copy
	 * @throws Exception
	 */
	protected DictWord(JObject jsonData) throws Exception 
	{
		if (jsonData==null) throw new Exception("jsonData == null!");

		// An "id" property wins; "_id" is read only when "id" yields null.
		id = jsonData.getPropertyStringValueNormalized("id");
		if (id==null) id=jsonData.getPropertyStringValueNormalized("_id");
		
		//clone
		for (JProperty p : jsonData.getProperties())
		{
			if (p.getName().equals("id"))
			{
				//dont add this
			}
			else if (p.getName().equals("_id"))
			{
				//dont add this
			}
			else
			{
				// Properties with a null value are dropped, so the copy may have fewer entries
				// than jsonData.
				if (p.getValue()==null) continue;//skip values without a content
				add(p.getName(), p.getValue().cloneObject());
			}
		}
	}
	
	public DictWord()
	{
	}
	
	public DictWord(JProperty first)
	{
		add(first.getName(), first.getValue());
	}
	
	public DictWord(JProperty first, JProperty second)
	{
		add(first.getName(), first.getValue());
		add(second.getName(), second.getValue());
	}
	
	public DictWord(JProperty first, JProperty second, JProperty third)
	{
		add(first.getName(), first.getValue());
		add(second.getName(), second.getValue());
		add(third.getName(), third.getValue());
	}
	
	public DictWord(JProperty first, JProperty second, JProperty third, JProperty fourth)
	{
		add(first.getName(), first.getValue());
		add(second.getName(), second.getValue());
		add(third.getName(), third.getValue());
		add(fourth.getName(), fourth.getValue());
	}
	
	public DictWord(JProperty first, JProperty second, JProperty third, JProperty fourth, JProperty fifth)
	{
		add(first.getName(), first.getValue());
		add(second.getName(), second.getValue());
		add(third.getName(), third.getValue());
		add(fourth.getName(), fourth.getValue());
		add(fifth.getName(), fifth.getValue());
	}
	
	public DictWord(JProperty[] properties)
	{
		for (JProperty p : properties)
		{
			add(p.getName(), p.getValue());
		}
	}
	
	protected JObject toJObject(boolean bAddID)
	{
		// The ID is not a property, so the clone carries none until it is added below.
		JObject obj = (JObject)cloneObject();
		if (bAddID)
			if (id!=null)
				obj.add("id", new JValue(id));
		return obj;
	}
	
	public String getID()
	{
		return id;
	}
	
	public void clearID()
	{
		id = null;
	}
	
	protected void setID(String id)
	{
		// Example: "  a1 " is stored as "a1", while "   " or "" becomes null.
		if (id!=null)
		{
			id=id.trim();
			if (id.length()==0) id=null;
		}
		this.id = id;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof DictWord)
		{
			DictWord d = (DictWord)obj;
			
			// Both words have an ID or neither; the IDs, the sizes and then the properties of obj
			// are compared.
			if (this.id!=null)
			{
				if (d.id==null)
				{
					return false;
				}
				else
				{
					if (!this.id.equals(d.id)) 
					{
						return false;
					}
					
					if (this.size() != d.size())
					{
						return false;
					}
				}
			}
			else if((d.id != null) || (this.size() != d.size())) return false;
			
			// With equal sizes, each property of d must equal the property of the same name on
			// this word.
			for (JProperty p : d.getProperties())
			{
				if (!p.equals(getProperty(p.getName())))
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean equalsExceptID(Object obj)
	{
		if (obj instanceof DictWord)
		{
			DictWord d = (DictWord)obj;
			
			// Only d's properties are checked, so this word may carry extra properties and still
			// match; swapping the two words can give a different answer.
			for (JProperty p : d.getProperties())
			{
				if (!p.equals(getProperty(p.getName())))
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}
}

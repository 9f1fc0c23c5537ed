package invoice.maker.comptech.dataholder;

import java.util.Comparator;

/**
 * One invoice or estimate of a list.
 */
public class InvoiceRecord {
	private int category;
	private String code;
	private String description;
	private float discount;
	private int flags;
	private int groupId;
	private String imageUrl;
	private int lineNo;
	private int maxStock;
	private int minStock;
	private String name;
	private String notes;
	private int quantity;
	private int reorderLevel;
	private int sequence;
	private int status;
	private int stock;
	private float taxRate;
	private String title;
	private String unit;
	private float unitPrice;
	private float weight;

	public static final Comparator<InvoiceRecord> byNotes = new Comparator<InvoiceRecord>() {
		public int compare(InvoiceRecord a, InvoiceRecord b) {
			return a.notes.compareTo(b.notes);
		}
	};

	public static final Comparator<InvoiceRecord> byTitle = new Comparator<InvoiceRecord>() {
		public int compare(InvoiceRecord a, InvoiceRecord b) {
			return a.title.compareTo(b.title);
		}
	};

	public static final Comparator<InvoiceRecord> byName = new Comparator<InvoiceRecord>() {
		public int compare(InvoiceRecord a, InvoiceRecord b) {
			return a.name.compareToIgnoreCase(b.name);
		}
	};

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public int getMaxStock() {
		return maxStock;
	}

	public void setMaxStock(int maxStock) {
		this.maxStock = maxStock;
	}

	public int getMinStock() {
		return minStock;
	}

	public void setMinStock(int minStock) {
		this.minStock = minStock;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getReorderLevel() {
		return reorderLevel;
	}

	public void setReorderLevel(int reorderLevel) {
		this.reorderLevel = reorderLevel;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public float getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(float taxRate) {
		this.taxRate = taxRate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(float unitPrice) {
		this.unitPrice = unitPrice;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
